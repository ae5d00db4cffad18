/*
 * Describes an account identity by a read-only UUID plus an editable description and email.
 */
package com.welbefen.kit;

public interface AccountIdentity {

    public String getUuid();

    public String getDescription();

    public void setDescription(String description);

    public String getEmail();

    public void setEmail(String email);
}
