/*
 * Settings filled by Gson from the "settings" member of the sign-in response, read back through
 * SessionManager.getSetting.
 */
package com.ixvaza.model;

import java.util.List;

public class AppSettings {
    /**
     * Null if the JSON has no subsidiaries member.
     */
    private List<Subsidiary> subsidiaries;
    private int subsidiaryId;

    public List<Subsidiary> getSubsidiaries() {
        return subsidiaries;
    }

    // Sucursal elegida (0: ninguna)
    public int getSubsidiaryId() {
        return subsidiaryId;
    }
}
