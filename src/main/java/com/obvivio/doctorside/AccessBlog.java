package com.obvivio.doctorside;

import com.obvivio.NewsEvents;

/**
 * The doctors' blog: a NewsEvents page with the "title" and "url" extras.
 */
public class AccessBlog extends NewsEvents {
}
