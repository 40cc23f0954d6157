package com.renveno.crashfix.core.thread;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UpZipEvent extends BaseEvent<String> {

	public UpZipEvent(String dto) {
        super(dto);
	}

	@Override
	EventStatus getEventType() {
		return EventStatus.UPZIP;
	}

	/**
	 * On failure both errorCallback and endCallback fire.
	 */
	@Override
	public void run() {
		if (isTaskCanceled()) {
			return;
		}
		
		startCallback(result);
		statusCallback(result);
		boolean ret = upZipFile(dto);
        if (!ret) {
            result.setCode(1999);
            result.setMsg("upzip error");
            errorCallback(result);
        }
        endCallback(result);
	}

	private boolean upZipFile (String zipname) {
		boolean ret = false;
		if (TextUtils.isEmpty(zipname)) {
			return false;
        }

        // Extracts beside the archive. For example, /sdcard/a/b.zip goes into /sdcard/a/. A name
        // without '/' makes substring throw, and the IOException catch does not handle that.
        String folderpath = zipname.substring(0, zipname.lastIndexOf('/'));
        if (!folderpath.endsWith("/")) {
            folderpath += "/";
        }

        byte[] buf = new byte[4096];
        ZipInputStream zipIn = null;
        try {
        	FileInputStream fis = new FileInputStream(zipname);
        	zipIn = new ZipInputStream(new BufferedInputStream(fis));
        	// The separator is appended so that a sibling such as /sdcard/ab does not pass the
        	// prefix check for /sdcard/a.
        	String folderCanonical = new File(folderpath).getCanonicalPath() + File.separator;
        	while (true) {
        		ZipEntry zipEntry = zipIn.getNextEntry();
        		if (zipEntry == null)
        			break;
        		File file = new File(folderpath + zipEntry.getName());
        		// skip entries that would end up outside the target folder
        		if (!file.getCanonicalPath().startsWith(folderCanonical)) {
        			zipIn.closeEntry();
        			continue;
        		}
        		if (!zipEntry.isDirectory()) {
        			File parent = file.getParentFile();
        			if (!parent.exists()) {
        				parent.mkdirs();
        			}

        			FileOutputStream fileOut = new FileOutputStream(file);
        			try {
        				int readedBytes;
        				while ((readedBytes = zipIn.read(buf)) > 0) {
        					fileOut.write(buf, 0, readedBytes);
        				}
        			} finally {
        				fileOut.close();
        			}
        		} else {
        			file.mkdirs();
        		}
        		
        		zipIn.closeEntry();
        	}
        	
            ret = true;
        } catch (IOException e) {
            ret = false;
        } finally {
            if (zipIn != null) {
                try {
                    zipIn.close();
                } catch (IOException e) {
                }
            }
        }

        return ret;
    }
}
