package com.obvivio;

import com.obvivio.doctorside.ShowMap;

/**
 * The patient's map location picker: the doctor's one serves, and its "lat"/"lng" result extras
 * are left unread.
 */
public class ShowMapPatient extends ShowMap {
}
