/*
 * Moves bytes between this app and others through intents and content URIs. readUri reads incoming
 * shared or opened content in full into a byte array. Exports are written under the app's files
 * directory, wrapped in a FileProvider Uri and offered through a share chooser with a read grant.
 * Backup and import start system document pickers, and writeBackupToSelectedPath and
 * getOpenedContent read the chosen document from an Intent's data Uri.
 */
package com.syrovio.system;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.google.api.client.util.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper class to manage data sharing between applications.
 */
public class SharingHelper {

    private SharingHelper() {
    }

    /**
     * VIEW intents carry the content in their data Uri and SEND intents in EXTRA_STREAM. Any other
     * action, or a missing intent, action or extras bundle, yields null.
     */
    public static byte[] getSharedContent(Context context, Intent intent) throws Exception {
        if (intent == null) {
            return null;
        }
        String action = intent.getAction();
        if (action == null) {
            return null;
        }
        if (Intent.ACTION_VIEW.equals(action)) {
            return readUri(context.getContentResolver(), intent.getData());
        }
        if (Intent.ACTION_SEND.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                return readUri(context.getContentResolver(), (Uri) extras.get(Intent.EXTRA_STREAM));
            }
        }
        return null;
    }

    public static byte[] getOpenedContent(Context context, Intent intent) throws Exception {
        if (intent == null) {
            return null;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }
        return readUri(context.getContentResolver(), uri);
    }

    /**
     * Returns null when the resolver gives no stream. Otherwise the whole stream is copied into
     * memory, so an empty document gives a zero-length array rather than null. Try-with-resources
     * closes both streams, also on failure.
     */
    public static byte[] readUri(ContentResolver contentResolver, Uri uri) throws Exception {
        try (InputStream inputStream = contentResolver.openInputStream(uri)) {
            if (inputStream == null) {
                return null;
            }
            try (ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream()) {
                ByteStreams.copy(inputStream, byteOutputStream);
                return byteOutputStream.toByteArray();
            }
        }
    }

    /**
     * Builds <filesDir>/<subfolder>/<filename>, creating missing folders and deleting any earlier
     * file of that name first, so each export overwrites the last one with the same name. Failing
     * either step raises IOException.
     */
    private static File saveContentToFile(Context context, byte[] content, String filename, String subfolder) throws Exception {
        //Save content to file
        File dir = new File(context.getFilesDir().toString() + "/" + subfolder);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Failed to ensure that the dir " + dir + " exists");
        }
        File file = new File(dir + "/" + filename);
        if (file.exists() && !file.delete()) {
            throw new IOException("Failed to delete an existing file " + file);
        }
        try (
                InputStream inputStream = new ByteArrayInputStream(content);
                OutputStream outputStream = new FileOutputStream(file)
        ) {
            ByteStreams.copy(inputStream, outputStream);
        }
        return file;
    }

    private static void requestFileExport(Context context, Uri uri, String mime) throws Exception {
        //Request activity for file sharing
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(mime);
        // setFlags replaces any earlier flags; the read grant lets the receiving app open the
        // content Uri.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * getUriForFile throws IllegalArgumentException for a file outside the paths configured for
     * that provider.
     */
    private static Uri makeFileExportUri(Context context, String authority, File file) throws Exception {
        // wrap File object into a content provider. NOTE: authority here should match authority in manifest declaration
        return FileProvider.getUriForFile(context, authority, file);
    }

    /**
     * Uses the logs folder and plain text, where requestFavoritesExport uses the favorites folder
     * and CSV, so the provider's paths must cover both folders.
     */
    public static void requestLogExport(Context context, String authority, byte[] content, String filename) throws Exception {
        File file = saveContentToFile(context, content, filename, "logs");
        Uri uri = makeFileExportUri(context, authority, file);
        requestFileExport(context, uri, "text/plain");
    }

    public static void requestFavoritesExport(Context context, String authority, byte[] content, String filename) throws Exception {
        File file = saveContentToFile(context, content, filename, "favorites");
        Uri uri = makeFileExportUri(context, authority, file);
        requestFileExport(context, uri, "text/csv");
    }

    /**
     * The picker's result Intent, delivered with requestCode, carries the created document in its
     * data Uri, which is the form writeBackupToSelectedPath reads.
     */
    public static void requestFavoritesBackup(Activity activity, int requestCode, String filename) throws Exception {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_TITLE, filename);
        intent.setType("text/csv");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void requestFavoritesImport(Activity activity, int requestCode) throws Exception {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.setType("text/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void writeBackupToSelectedPath(Context context, Intent intent, byte[] data) throws Exception {
        try (
                OutputStream outputStream = context.getContentResolver().openOutputStream(intent.getData());
                ByteArrayInputStream inputStream = new ByteArrayInputStream(data)
        ) {
            ByteStreams.copy(inputStream, outputStream);
        }
    }

}
