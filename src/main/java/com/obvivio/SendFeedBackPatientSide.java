package com.obvivio;

/**
 * The feedback form opened by a "patientFeedBack" push: the same screen and "sendFeedback" call
 * as SendFeedBackPatient, under the name NetworkHandler dispatches to.
 */
public class SendFeedBackPatientSide extends SendFeedBackPatient {
}
