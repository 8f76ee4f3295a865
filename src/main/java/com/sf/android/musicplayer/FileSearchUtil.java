/*
 * Locates files ending in .cxs on the device and returns them as a table from file name to
 * absolute path. The public findFiles methods first query the MediaStore files table of the
 * internal and then the external volume, on API levels above GINGERBREAD_MR1. Only if that yields
 * nothing do they walk the file system, using mount-table entries and a removable card found from
 * the mount command as roots. Because file names are the keys, two files with the same name keep
 * only the last one stored. The remaining helpers build quoted name lists and guess removable
 * storage paths from build strings.
 */
package com.sf.android.musicplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.RegexFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

public class FileSearchUtil {
	
	public static Hashtable<String, String> findFiles(Context mContext, List<String> fileNames) {
		String INTERNAL_VOLUME = "internal"; //$NON-NLS-1$
		String EXTERNAL_VOLUME = "external"; //$NON-NLS-1$
        Hashtable<String, String> ht = new Hashtable<String, String>();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
        	findFiles(mContext, ht, INTERNAL_VOLUME, fileNames);
        	// Requested names must match keys exactly, including case. An empty name list always
        	// passes here, so the external query and the file-system fallback are then never
        	// reached.
        	if(containsAll(fileNames, ht)) {
        		return ht;
        	}
        	findFiles(mContext, ht, EXTERNAL_VOLUME, fileNames);
        }
        // The file-system walk runs only when the MediaStore queries found nothing at all, not
        // when some names are still missing; on older API levels it is the only search.
        if (ht.isEmpty()) {
            findFilesRecursive(ht);
        }
        return ht;
    }
	
	/**
	 * Same search without a target list: both volumes are always queried in full before the
	 * fallback check.
	 */
	@Deprecated
	public static Hashtable<String, String> findFiles(Context mContext) {
		String INTERNAL_VOLUME = "internal"; //$NON-NLS-1$
		String EXTERNAL_VOLUME = "external"; //$NON-NLS-1$
        Hashtable<String, String> ht = new Hashtable<String, String>();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
        	findFiles(mContext, ht, INTERNAL_VOLUME);
        	findFiles(mContext, ht, EXTERNAL_VOLUME);
        }
        if (ht.isEmpty()) {
            findFilesRecursive(ht);
        }
        return ht;
    }
	
    /**
     * Scans every directory from the mount table, then one extra root: the removable card found
     * from the mount command, or the primary external storage directory when none is found.
     */
    private static void findFilesRecursive(Hashtable<String, String> ht) {
        String[] dirs = getStorageDirectories();
        for (int i=0;i<dirs.length;i++) {
            File f = new File(dirs[i]);
            if (f.isDirectory()) {
                getAllFiles(f, ht);
            }
        }
        File extStore = findRemovableStorage();
        if ( extStore == null ) {
            extStore = Environment.getExternalStorageDirectory();
        }
        // The extra root is skipped when it is null or equals a mount-table directory already
        // scanned, so the same tree is not walked twice.
        for (String dir : dirs) {
		if ( extStore == null || dir.equals(extStore.getAbsolutePath()) ) {
			return;
		}
        }
        getAllFiles(extStore, ht);
    }
	
    private static void getAllFiles(File f, Hashtable<String, String> ht) {
    	// The regex is matched against each file name and is case-sensitive, unlike the lowercased
    	// MediaStore check; TrueFileFilter makes listFiles descend into every subdirectory.
    	Collection<File> listFiles = FileUtils.listFiles(f, new RegexFileFilter(".*\\.cxs"), TrueFileFilter.TRUE);
    	for(File ff : listFiles) {
    		 ht.put(ff.getName(), ff.getAbsolutePath());
    	}
    }
	
	@Deprecated
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void findFiles(Context mContext, Hashtable<String, String> ht, String volume) {
        String[] columns =  {MediaStore.MediaColumns.DATA};
        
        // Only rows whose media type is none are returned, that is files the scanner did not
        // classify as media, ordered newest-added first.
        String selection =MediaStore.Files.FileColumns.MEDIA_TYPE + "="+ MediaStore.Files.FileColumns.MEDIA_TYPE_NONE; //$NON-NLS-1$
        
        Uri fileUri = MediaStore.Files.getContentUri(volume);
        Cursor cursor = (mContext.getContentResolver()
				.query(fileUri, columns, selection, null,
						MediaStore.Files.FileColumns.DATE_ADDED + " DESC")); //$NON-NLS-1$
        if(cursor != null) {
        	try {
        		if(cursor.moveToFirst()) {
        			do {
        				String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.MediaColumns.DATA));
						// Lowercasing the path lets .CXS match too, while the stored name keeps
						// its case. Rows arrive newest first, so with duplicate names each older
						// row replaces the newer entry.
						if (path.toLowerCase().endsWith(".cxs")) { //$NON-NLS-1$
							String name = path.substring(path.lastIndexOf("/") + 1); //$NON-NLS-1$
							ht.put(name, path);
							System.out.println("name="+name+" , path="+path); //$NON-NLS-1$ //$NON-NLS-2$
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				// A failure while reading rows is printed and swallowed, leaving whatever was
				// already added in the table.
				e.printStackTrace();
			} finally {
				// The cursor is closed whether the loop ended normally or by exception.
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
	}
	
	/**
	 * Same query as the deprecated overload, but after each added name it checks whether every
	 * requested name is present and returns at once; the finally block still closes the cursor on
	 * that early return.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private static void findFiles(Context mContext, Hashtable<String, String> ht, String volume, List<String> fileNames) {
		String[] columns =  {MediaStore.MediaColumns.DATA};
		String selection =MediaStore.Files.FileColumns.MEDIA_TYPE + "="+ MediaStore.Files.FileColumns.MEDIA_TYPE_NONE; //$NON-NLS-1$
        Uri fileUri = MediaStore.Files.getContentUri(volume);
        Cursor cursor = (mContext.getContentResolver()
				.query(fileUri, columns, selection, null,
						MediaStore.Files.FileColumns.DATE_ADDED + " DESC")); //$NON-NLS-1$
        if(cursor != null) {
        	try {
        		if(cursor.moveToFirst()) {
    				do {
						String path = cursor.getString(cursor
								.getColumnIndex(MediaStore.MediaColumns.DATA));
						if (path.toLowerCase()
								.endsWith(".cxs")) { //$NON-NLS-1$
							String name = path.substring(path
									.lastIndexOf("/") + 1); //$NON-NLS-1$
							ht.put(name, path);
							if (containsAll(fileNames, ht)) {
								return;
							}
							System.out.println("name=" + name + " , path=" //$NON-NLS-1$ //$NON-NLS-2$
									+ path);
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
	}

	private static boolean containsAll(List<String> fileNames,
			Hashtable<String, String> ht) {
		Set<String> keySet = ht.keySet();
		return keySet.containsAll(fileNames);
		
	}
	
	/**
	 * Wraps each name in single quotes and joins them with commas: ("a", "b") gives 'a','b'. An
	 * empty array gives an empty string and a null array gives null.
	 */
	public static String getfileNames(String... mFIleNames) {
		if(mFIleNames != null) {
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < mFIleNames.length; i++) {
				builder.append("'"); //$NON-NLS-1$
				builder.append(mFIleNames[i]);
				builder.append("'"); //$NON-NLS-1$
				if(i != mFIleNames.length-1) {
					builder.append(","); //$NON-NLS-1$
				}
			}
			return builder.toString();
		}
		return null;
	}
	
	/**
	 * Collects the mount points of /proc/mounts lines that mention vfat or /mnt. Returns null if
	 * the file cannot be opened or read, and an empty array if nothing matches.
	 */
	private static String[] getStorageDirectories() {
	    BufferedReader bufReader = null;
	    try {
	        bufReader = new BufferedReader(new FileReader("/proc/mounts")); //$NON-NLS-1$
	        ArrayList<String> list = new ArrayList<String>();
	        String line;
	        while ((line = bufReader.readLine()) != null) {
	            if (line.contains("vfat") || line.contains("/mnt")) { //$NON-NLS-1$ //$NON-NLS-2$
	                StringTokenizer tokens = new StringTokenizer(line, " "); //$NON-NLS-1$
	                String s = tokens.nextToken(); //device
	                // Lines are split on spaces with the device first, so the second token is the
	                // mount point.
	                s = tokens.nextToken();	//mount point
					// The primary external storage mount is always kept; other entries are kept
					// only when backed by a vold block device and not one of the excluded secure,
					// asec, obb, mapper or tmpfs mounts.
					if(s.equals(Environment.getExternalStorageDirectory().getPath())) {
						list.add(s);
					} else 
	                if(line.contains("/dev/block/vold") && !line.contains("/mnt/secure") //$NON-NLS-1$ //$NON-NLS-2$
	                		&& !line.contains("/mnt/asec")  //$NON-NLS-1$
	                		&& !line.contains("/mnt/obb")  //$NON-NLS-1$
	                		&& !line.contains("/dev/mapper") //$NON-NLS-1$
	                		&& !line.contains("tmpfs")) { //$NON-NLS-1$
	                    list.add(s);
	                }
	            }
	        }

	        String[] result = new String[list.size()];
	        for (int i=0; i<list.size(); ++i) {
	            result[i] = list.get(i);
	        }
	        return result;
	    } catch (FileNotFoundException e) {
	        return null;
	    } catch (IOException e) {
	        return null;
	    } finally {
	        if (bufReader != null)
	            try { bufReader.close(); } catch (IOException e) { }
	    }
	}
	
    /**
     * Guesses a removable card path from build strings, with later checks overriding files chosen
     * earlier, and falls back to the primary external storage path. One model prefix gets a fixed
     * path returned without checks; every other candidate is returned only if it exists as a
     * directory.
     */
    public static String getRemovableStoragePath() {
    	File file = null;
		if (Build.VERSION.RELEASE.startsWith("4")) { //$NON-NLS-1$
            file = new File("/mnt/emmc"); //$NON-NLS-1$
        }
        if(Build.MODEL.toLowerCase().startsWith("mele")) { //$NON-NLS-1$
            return "/mnt/extern_sd0"; //$NON-NLS-1$
        }
        if(Build.DEVICE.equals("nuclear-zoop") || Build.DEVICE.equals("nuclear-f900")){ //$NON-NLS-1$ //$NON-NLS-2$
			file = new File("/mnt/extsd"); //$NON-NLS-1$
		}
		
        String primaryExternalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String secondaryExternalStoragePath="";//$NON-NLS-1$
        // For this manufacturer a directory named external_sd inside primary storage is tried
        // first, then, for one model, an absolute path; other models continue with sd as the
        // suffix.
        if(Build.DEVICE.toLowerCase().contains("samsung") || Build.MANUFACTURER.toLowerCase().contains("samsung")) { //$NON-NLS-1$ //$NON-NLS-2$
        	secondaryExternalStoragePath = "/external_sd/"; //$NON-NLS-1$
        	try {
				file = new File(primaryExternalStoragePath+secondaryExternalStoragePath);
				if(file.exists() && file.isDirectory()) {
					return file.getAbsolutePath();
				}
				if(Build.MODEL.toLowerCase().contains("gt-i9300")) { //$NON-NLS-1$
					secondaryExternalStoragePath="/mnt/extSdCard/"; //$NON-NLS-1$
					file = new File(secondaryExternalStoragePath);
					if(file.exists() && file.isDirectory()) {
						return file.getAbsolutePath();
					}
				} else {
					secondaryExternalStoragePath="/sd"; //$NON-NLS-1$
				}
			} catch (Exception e) {
			}
        } else if(Build.DEVICE.toLowerCase().contains("e0") || Build.MANUFACTURER.toLowerCase().contains("lge")) { //$NON-NLS-1$ //$NON-NLS-2$
        	secondaryExternalStoragePath="/_ExternalSD/"; //$NON-NLS-1$
        } else if(Build.MANUFACTURER.toLowerCase().contains("motorola")||Build.DEVICE.toLowerCase().contains("olympus")) { //$NON-NLS-1$
        	file = new File("/mnt/sdcard-ext"); //$NON-NLS-1$
        }
    	try {
    		// A non-empty suffix is appended to the primary path and replaces any file chosen
    		// earlier. If no branch set file and the suffix is empty, file is still null, and the
    		// resulting NullPointerException is caught so the primary path is returned.
    		if(!secondaryExternalStoragePath.equals(""))file = new File(primaryExternalStoragePath+secondaryExternalStoragePath); //$NON-NLS-1$
			if(file.exists() && file.isDirectory()) {
				return file.getAbsolutePath();
			}
		} catch (Exception e) {
		}
    	return primaryExternalStoragePath;
    }
    
	/**
	 * Runs the mount command and takes the mount point of the last output line that mentions both
	 * vold and vfat. Returns that directory only if it exists, and null otherwise or on any error,
	 * including interruption.
	 */
	private static File findRemovableStorage() {
		InputStream in;
		BufferedReader inputBuffer = null;
		java.lang.Process p = null;

		String result = null, line;
		File nativeFile;

		try {
			p = new ProcessBuilder().command("mount") //$NON-NLS-1$
					.redirectErrorStream(true).start();
			// waitFor runs before any output is read, so the command must finish on its own before
			// parsing begins.
			p.waitFor();
			in = p.getInputStream();
			inputBuffer = new BufferedReader(new InputStreamReader(in));

			while ((line = inputBuffer.readLine()) != null) {
				if (-1 != line.indexOf("vold") && -1 != line.indexOf("vfat")) { //$NON-NLS-1$ //$NON-NLS-2$
					// A line needs more than two whitespace-separated fields; the second is taken
					// as the mount point, and each later match overwrites the earlier one.
					String[] blocks = line.split("\\s"); //$NON-NLS-1$
					if (blocks.length > 2) {
						result = blocks[1];
					}
				}
			}

			if (null != result) {
				nativeFile = new File(result);
				if (nativeFile.exists()) {
					return nativeFile;
				} else {
					return null;
				}
			} else {
				return null;
			}

		} catch (Throwable t) {
			return null;
		} finally {
			try {
				if (inputBuffer != null)
					inputBuffer.close();
			} catch (IOException e) {
			}
			// The process is destroyed in every case, after the reader is closed.
			if (p != null)
				p.destroy();
		}
	}

}
