/*
 * Binds the inherited favorites content provider to one fixed authority string.
 */
package com.syrovio.system;

import androidx.annotation.NonNull;

public class AstCatalogContentProvider extends FavoritesContentProvider {
    @Override
    protected @NonNull String getAuthority() { return "com.ast.libcommon.sync"; }
}
