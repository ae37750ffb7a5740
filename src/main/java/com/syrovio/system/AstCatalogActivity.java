/*
 * Supplies the log file name and sharing provider authority that AstActivity's export requests
 * use.
 */
package com.syrovio.system;

public class AstCatalogActivity extends AstActivity {
    @Override
    protected String getLogFileName() {
        return "astcatalog.txt";
    }

    @Override
    protected String getSharingFileProviderAuthority() {
        return "com.syrovio.system.catalog.sharing";
    }
}
