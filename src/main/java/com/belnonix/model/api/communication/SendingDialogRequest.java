/*
 * Three public string fields, contact_id, profil_id and sendto, have no accessors.
 */
package com.belnonix.model.api.communication;

public class SendingDialogRequest {

    public String contact_id;
    public String profil_id;
    public String sendto;
}
