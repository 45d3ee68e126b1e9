/*
 * Extracts every entry of a ZIP archive into a target directory on a background thread while a
 * spinner dialog is shown. doInBackground walks the entries in order and hands each one to
 * unzipEntry. unzipEntry checks the entry's path, creates any needed directories through createDir
 * and copies the bytes. The context must be set before execute, because onPreExecute builds the
 * dialog from it.
 */
package com.braravia.ab.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class ZIP {
    private static final String TAG = ".UnzipTask";

    public static class UnzipTask extends AsyncTask<String, Integer, Boolean> {
        private Context parentContext;
        private String progressMsg = "Unzipping file..";
        ProgressDialog mProgressDialog;

        public void setContext(Context context) {
            this.parentContext = context;
        }
        public Context getContext() { return this.parentContext; }
        public void setDialogMessage(String str){this.progressMsg = str;}


        @Override
        protected Boolean doInBackground(String... params) {
            String filePath = params[0];
            String destinationPath = params[1];
            File archive = new File(filePath);
            // The first failing entry ends extraction with false, and entries already written stay
            // on disk. try-with-resources closes the archive in both cases.
            try (ZipFile zipfile = new ZipFile(archive)) {
                for (Enumeration<?> e = zipfile.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = (ZipEntry) e.nextElement();
                    unzipEntry(zipfile, entry, destinationPath);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while extracting file " + archive, e);
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(parentContext);
            mProgressDialog.setMessage(progressMsg);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed for both a true and a false result.
            mProgressDialog.dismiss();
            Log.v(TAG, "Unzipping done");
        }


        private void unzipEntry (ZipFile zipfile, ZipEntry entry,
                                 String outputDir) throws IOException {
            File outputFile = new File(outputDir, entry.getName());
            // Reject entries that would land outside the output dir
            String outputRoot = new File(outputDir).getCanonicalPath() + File.separator;
            // The trailing separator makes a sibling such as /data/outside fail against the root
            // /data/out/. An entry like ../x fails because its canonical path leaves the root. An
            // entry naming the root itself also fails, which ends the whole extraction.
            if (!outputFile.getCanonicalPath().startsWith(outputRoot)) {
                throw new IOException("Entry is outside of the target dir: " + entry.getName());
            }

            if (entry.isDirectory()) {
                createDir(new File(outputDir, entry.getName()));
                return;
            }

            // Archives need not contain directory entries, so a file's parent is created on
            // demand.
            if (!outputFile.getParentFile().exists()) {
                createDir(outputFile.getParentFile());
            }

            Log.v(TAG, "Extracting: " + entry);
            try (BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry))) {
                // FileOutputStream replaces any existing file at that path, and the inner try
                // closes the output before the input.
                try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile))) {
                    IOUtils.copy(inputStream, outputStream);
                }
            }
        }

        private void createDir (File dir){
            if (dir.exists()) return;
            Log.v(TAG, "Creating dir " + dir.getName());
            // A mkdirs failure throws RuntimeException, which the catch in doInBackground turns
            // into a false result.
            if (!dir.mkdirs())
                throw new RuntimeException("Can not create dir " + dir);
        }



    }

}
