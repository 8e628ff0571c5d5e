/*
 * Copies this app's installed APK to a fixed file under external storage and offers that copy
 * through the system share chooser. sharePowerWifiByFile() runs backupPowerWifi() first. It then
 * checks for the file on disk instead of using the returned path, so any file present at that path
 * is shared. A missing file or a failed share ends in a long toast, not an exception.
 */
package com.evvolor.pronetcut.utils.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.internet.security.evvolor.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class WifiBackup
{

    /**
     * Backs up the app's APK to external storage and shares it.
     */
    public static void sharePowerWifiByFile(Context context)
    {
        Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
        // Must match the path built in backupPowerWifi(), since the share step looks for the file
        // that the backup writes there.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "appbackup" + File.separator;
        String filepath = path + "NetworkMaster.apk";

        // back up first
        backupPowerWifi(context);
        boolean success = false;
        File file = new File(filepath);
        if (file.exists())
        {
            targetShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            // The wildcard MIME type lets any app that accepts a stream appear in the chooser. If
            // startActivity throws, the catch turns that into the toast below.
            targetShareIntent.setType("*/*");
            try
            {
                // successful operation
                context.startActivity(Intent.createChooser(targetShareIntent, "Share"));
                success = true;
            }
            catch (Exception exp)
            {
                // fail operation
                success = false;
            }
        }

        if (success == false)
        {
            // target file not exist or share failed.
            // inform user
            Toast.makeText(context, R.string.failed_backup, Toast.LENGTH_LONG).show();
        }
    }

    public static String backupPowerWifi(Context context)
    {
        // Returns an empty string when external storage is not mounted for reading and writing, so
        // no copy is attempted.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            // no SDcard
            return "";
        }

        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "appbackup" + File.separator;
        String filepath = path + "NetworkMaster.apk";
        String packagename = "com.evvolor.pronetcut";
        String sourceDir = null;
        try
        {
            // sourceDir is the path of the package's installed APK. A package name that is not
            // installed throws, and the method returns an empty string.
            sourceDir = context.getPackageManager().getApplicationInfo(packagename, 0).sourceDir;
            if (sourceDir == null)
                return filepath;
        }
        catch (Exception e)
        {
            // error when backup
            e.printStackTrace();
            return "";
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try
        {
            File sourceFile = new File(sourceDir);
            File backupdirFile = new File(path);
            if (!backupdirFile.exists())
                backupdirFile.mkdirs();
            File targetFile = new File(filepath);

            // An existing backup is deleted and recreated, so the copy starts from an empty file.
            if (!targetFile.exists())
                targetFile.createNewFile();
            else
            {
                targetFile.delete();
                targetFile.createNewFile();
            }
            bis = new BufferedInputStream(new FileInputStream(sourceFile));
            bos = new BufferedOutputStream(new FileOutputStream(targetFile));
            // Copies in 128 KiB chunks. read() returns -1 at end of stream, which ends the loop.
            byte[] buf = new byte[128 * 1024];
            int len = 0;
            while ((len = bis.read(buf)) > 0)
            {
                bos.write(buf, 0, len);
            }
            bos.flush();

        }
        catch (Exception exp)
        {
            // error when backup; the path is still returned
        }
        finally
        {
            try
            {
                if (bis != null)
                    bis.close();
                if (bos != null)
                    bos.close();
            }
            catch (Exception exp1)
            {
                // A failure while closing turns the result into an empty string, the same value
                // used when there is no storage or no such package.
                filepath = "";
            }
        }
        return filepath;
    }
}
