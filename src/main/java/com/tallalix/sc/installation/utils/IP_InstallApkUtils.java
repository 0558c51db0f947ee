/*
 * Lists APK files known to the media store, classifies each against the installed packages, sorts
 * and deletes them, launches installs and keeps a tree of file observers, all through one shared
 * instance. returnApkList2 reads rows through readDbFile, parses each archive, matches it through
 * returnPackageInfo's cached package list and splits the results into two lists keyed by
 * INSTALL_KEY and UNINSTALL_KEY. setFileDirObserver registers observers recursively, and their
 * events return through matchApks, which adds or removes entries in mFileObserverList. Deletes,
 * installs and observer events each run on their own single-thread executor, so each queue runs
 * its tasks in submit order.
 */
package com.tallalix.sc.installation.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.FileObserver;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.tallalix.sc.common.logs.IP_Log;
import com.tallalix.sc.common.utils.C_C_Util;
import com.tallalix.sc.installation.R;

import java.io.File;
import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IP_InstallApkUtils {
	/**
	 * There is only one worker thread, so submitted delete batches run one after another.
	 */
	private ExecutorService deleteThreadPool = Executors.newFixedThreadPool(1);
	/**
	 * Filled on the first returnPackageInfo call and set back to null by startToInstallApk, so the
	 * next lookup reloads it. doType uses its own local list and does not touch this field.
	 */
	public List<PackageInfo> pakageinfos = null;
	/**
	 * Media-store table for all files on external storage. deleteApkFile edits, inserts and
	 * deletes rows in it.
	 */
	private Uri FILES_URI = MediaStore.Files.getContentUri("external");
	
	/**
	 * Type codes stored through setType. The type-based comparators subtract these values, so
	 * their numeric order matters.
	 */
	public static int INSTALLED = 0;
	public static int UNINSTALLED = 1;

	public static int INSTALLED_UPDATE = 3;// 新版本
	public static int INSTALTLLED_LOW = 2;// 老版本
	
	
	/**
	 * Used by addToDeleteQueue, setFileDirObserver and matchApks in place of any context passed to
	 * them.
	 */
	private Context mCtx;
	
	/**
	 * Keys of the map that returnApkList2 returns.
	 */
	public static final String INSTALL_KEY = "install";
	public static final String UNINSTALL_KEY = "uninstall";
	
	/**
	 * The event codes IP_ApkFileObserver passes to matchApks.
	 */
	static final int CREATE = 0;
	static final int DELETE = 1;
	static final int MOVE_SELF = 2;
	
	/**
	 * The holder class is initialized on its first use, so the instance is created lazily, and
	 * class initialization makes sure that happens only once.
	 */
	static class InstallApkUtilsHolder {
		public static IP_InstallApkUtils instance = new IP_InstallApkUtils();
	}

	/**
	 * con is stored only while no context is held yet. A later call with a different context still
	 * gets the instance bound to the first non-null one.
	 */
	public static IP_InstallApkUtils getInstance(Context con) {
		if (null == InstallApkUtilsHolder.instance.mCtx) {
			InstallApkUtilsHolder.instance.mCtx = con;
		}
		return InstallApkUtilsHolder.instance;            
	}

	public boolean isFileCanWrite(String filePath){
		File f = new File(filePath);
		return f.canWrite();
	}
	
	/**
	 * Loads the full installed-package list on every call and compares versionCode with the first
	 * package whose name matches. Equal gives INSTALLED, a higher archive code gives
	 * INSTALLED_UPDATE, a lower one gives INSTALTLLED_LOW, and no match leaves UNINSTALLED. For
	 * example, archive code 5 against installed 3 returns 3.
	 */
	public int doType(PackageManager pm, String packageName,
			int versionCode) {
		int type = UNINSTALLED;
		List<PackageInfo> pakageinfos = pm.getInstalledPackages(0);
		IP_Log.logI("pakageinfos = "+pakageinfos.size()+"\t versionCode = "+versionCode+"\t packageName = "+packageName);
		for (PackageInfo pi : pakageinfos) {
			String pi_packageName = pi.packageName;
			int pi_versionCode = pi.versionCode;

			if (packageName.equals(pi_packageName)) {
				if (versionCode == pi_versionCode) {
					type = INSTALLED;
					break;
				} else if (versionCode > pi_versionCode) {
					type = INSTALLED_UPDATE;
					break;
				} else if (versionCode < pi_versionCode) {
					type = INSTALTLLED_LOW;
					break;
				}
			}

		}
		return type;
	}
	
	/**
	 * Sorts the given list in place, largest size first, and returns the same list object. For
	 * example, sizes 10, 30, 20 become 30, 20, 10.
	 */
	public List<IP_InstallApkInfo> returnSortList(List<IP_InstallApkInfo> list){
		Collections.sort(list, new Comparator<IP_InstallApkInfo>() {
			@Override
			public int compare(IP_InstallApkInfo lhs, IP_InstallApkInfo rhs) {
				// 根据安装包大小排序
				Long value1 = lhs.getSize();
				Long value2 = rhs.getSize();
				// Comparing value2 with value1, rather than the reverse, is what gives descending
				// order.
				return value2.compareTo(value1);
			}
		});
		return list;
	}
	
	
	/**
	 * Queues one task on the delete pool and returns before any file is removed; the lock only
	 * guards the submission. The files are deleted with the singleton's mCtx rather than con, and
	 * dataList is read on the worker thread when the task runs.
	 */
	public synchronized void addToDeleteQueue(final Context con, final List<IP_InstallApkInfo> dataList){
		deleteThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				// The copy holds the same element objects, so setRemove on temPList.get(i) also
				// marks the caller's item dataList.get(i).
				List<IP_InstallApkInfo> temPList = new ArrayList<IP_InstallApkInfo>();
				temPList.addAll(dataList);
				int count = dataList.size();
				IP_Log.logI("addToDeleteQueue-> count = "+count+"\t temPList.size = "+temPList);
				if (count > 0) {
					// An exception on any item ends the loop, so the selected items after it are
					// not deleted.
					try {
					for (int i = 0; i < count; i++) {
							if (dataList.get(i).getSelected()) {
								String dataPath = dataList.get(i).getData();
								temPList.get(i).setRemove(true);
								 deleteApkFile(mCtx, dataPath);
								IP_Log.logI("addToDeleteQueue-> temPList.size = "+temPList.size()+"\t dataPath = "+dataPath);
							}
						}
					} catch (Exception e) {
						IP_Log.logE("addToDeleteQueue-err:"+e.toString());
					} finally {
						// Only the copy is cleared. The caller's list and the remove flags on its
						// items stay as they are.
						temPList.clear();
					}
				}
				
			}
		});
		
	}
	
	/**
	 * Sorts in place with ComparatorNames when the list has items. Null or empty input is returned
	 * unchanged.
	 */
	public List<IP_InstallApkInfo> sortList(List<IP_InstallApkInfo> dataList, IP_InstallApkInfo appInfo) {
		if (dataList != null && dataList.size() > 0) {
	        Collections.sort(dataList, new ComparatorNames(appInfo));
		}
		return dataList;
	}
	
	/**
	 * Asks the media scanner, by broadcast, to rescan one path so the media store adds or drops
	 * its row. matchApks calls this after observer events on APK paths.
	 */
	public void scanOneFile(Context con, String filePath) {
		Intent intent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.parse("file://" + filePath);
		intent.setData(uri);
		con.sendBroadcast(intent);
	}
	
	/**
	 * Orders selected items first, then larger size first.
	 */
	public class ComparatorNames implements Comparator<IP_InstallApkInfo> {
        RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
        public ComparatorNames(IP_InstallApkInfo appinfo) {
        	
        }
        @Override
        public int compare(IP_InstallApkInfo lhs, IP_InstallApkInfo rhs) {
        	// Subtracts the 0/1 selected flags, rhs minus lhs. If lhs is selected and rhs is not,
        	// the result is -1, so lhs sorts first.
        	int flag = (rhs.getSelected()?1:0 ) - (lhs.getSelected()?1:0);
            if(flag == 0){
                // 根据安装包大小排序
                Long value1 = lhs.getSize();
                Long value2 = rhs.getSize(); 
                flag =  value2.compareTo(value1);
            } 
            return flag;
            
        }
    }
	
	/**
	 * Linear search of the cached installed-package list, which is loaded on the first call.
	 * Returns null when no installed package has that name. Within this class, only
	 * startToInstallApk clears the cache.
	 */
	public PackageInfo returnPackageInfo(PackageManager pm, String packageName) {
		if (pakageinfos == null)
			pakageinfos = pm.getInstalledPackages(0);
		for (PackageInfo pi : pakageinfos) {
			if (packageName.equals(pi.packageName)) {
				return pi;
			}
		}
		
		return null;

	}

	/**
	 * Deletes the file, then removes its media-store row. A path that is not an existing regular
	 * file returns false without touching the media store. Any exception is logged, and the value
	 * reached so far is returned.
	 */
	public boolean deleteApkFile(Context con, String dataPath) {
		boolean succeed = false;
		File file = new File(dataPath);
		try {
			if(file.isFile() && file.exists()) {
				// succeed now holds the result of the plain file delete. The steps below can
				// overwrite it.
				succeed = file.delete();
				ContentResolver cr = con.getContentResolver();
				
				String selection =  MediaStore.Files.FileColumns.DATA + "=?";
				String[] selectionArgs = new String[] { dataPath };
				
				// Runs only when the C_C_Util check is true and the file still exists after
				// delete. It retries through the content resolver by first setting the row's media
				// type to image and then deleting the row by path.
				if(C_C_Util.isAndroidSDK_api_19_plus() && file.exists()) {
					
					if(cr == null) {
						 return false;
					 }
				
					 ContentValues values = new ContentValues();
					 values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);

					 // The row is deleted only if the update matched at least one row. succeed
					 // ends true only when both calls touch a row.
					 int row = cr.update(FILES_URI, values, selection ,selectionArgs);
					 if(row > 0) {
						 row = cr.delete(FILES_URI, selection ,selectionArgs);
						 if(row > 0)
							 succeed = true;
						 else
							 succeed = false; 
					 }else{
						 succeed = false;
					 }
					 
					 // If the file is still there, a row for the path is inserted with media type
					 // playlist, and the same update-then-delete step is tried again. Its outcome
					 // replaces succeed.
					 if(file.exists()){
						 try {
							 values.put(MediaStore.Files.FileColumns.DATA, dataPath);
							 values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST);
							 cr.insert(FILES_URI, values);
							 values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_PLAYLIST);
							 row = cr.update(FILES_URI, values, selection ,selectionArgs);
							 if(row > 0) {
								 row = cr.delete(FILES_URI, selection ,selectionArgs);
								 if(row > 0)
									 succeed = true;
								 else
									 succeed = false; 
							 }else{
								 succeed = false;
							 }
						} catch (Exception e) {
							IP_Log.logII("deleteApkFile MEDIA_TYPE 4 = "+e.toString());
						}
					 }
					 
				} else{
					// Reached when the file is gone or the C_C_Util check is false. Only the row
					// is removed and its count is ignored, so succeed stays the file.delete
					// result.
					cr.delete(FILES_URI, selection ,selectionArgs);
				}
				
			} 
		} catch (Exception e) {
			IP_Log.logII("deleteApkFile e = "+e.toString());
		}
		IP_Log.logII("deleteApk-> succeed = "+succeed);
		return succeed;
	}
	
	
	
	/**
	 * Queries every external media-store row whose path ends in .apk; SQLite LIKE ignores ASCII
	 * case, so .APK matches as well. Returns null if the query throws, and the caller must close
	 * the cursor it gets.
	 */
	public Cursor  readDbFile(Context context){
		String[] projection = new String[] { 
				MediaStore.Files.FileColumns._ID,  
				MediaStore.Files.FileColumns.DATA, 
				MediaStore.Files.FileColumns.DISPLAY_NAME,
				MediaStore.Files.FileColumns.SIZE, 
				MediaStore.Images.Media.TITLE};   
		String selection = MediaStore.Files.FileColumns.DATA + " LIKE '%.apk'";
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		
		try {
			cursor  = resolver.query(MediaStore.Files.getContentUri("external"),  
					projection,  
					selection,  
					null,  
					null); 
		} catch (Exception e) {
			IP_Log.logE("readDbFile-> e:"+e.toString());
		}
		
		return cursor;
	}
	
	/**
	 * Compares by type difference only to pick the direction. When rhs type minus lhs type is
	 * exactly 1, titles compare in reverse collation order; otherwise they compare in normal
	 * order. For example, lhs 2 and rhs 3 gives the reverse order.
	 */
	public class ComparatorThird implements Comparator<IP_InstallApkInfo> {
        RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
        public ComparatorThird( IP_InstallApkInfo appinfo) {
        	
        }
        @Override
        public int compare(IP_InstallApkInfo lhs, IP_InstallApkInfo rhs) {
        	int flag = rhs.getType() - lhs.getType();
            String name1 = lhs.getTitle().trim().replace("\u00A0", "");
            String name2 = rhs.getTitle().trim().replace("\u00A0", "");  
            if(flag == 1){
            	return collator.compare(name2, name1);
            } else {
            	return collator.compare(name1, name2);
            }
        }
    }
	

	
	/**
	 * Orders by title using a collator for Locale.CHINA. trim does not remove U+00A0, so
	 * non-breaking spaces are stripped separately before comparing.
	 */
	public class ComparatorAppName implements Comparator<IP_InstallApkInfo> {
        RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
        public ComparatorAppName(IP_InstallApkInfo appInfo) {
        	
        }
        @Override
        public int compare(IP_InstallApkInfo lhs, IP_InstallApkInfo rhs) {
            String name1 = lhs.getTitle().trim().replace("\u00A0", "");
            String name2 = rhs.getTitle().trim().replace("\u00A0", "");  
        	return collator.compare(name1, name2);
        }
    }
	
	/**
	 * When rhs has the higher type, titles compare in normal order; when it has the lower type,
	 * they compare in reverse order; equal types return 0 without comparing titles. For example,
	 * lhs INSTALLED (0) and rhs UNINSTALLED (1) give flag 1, so lhs's title is compared with
	 * rhs's.
	 */
	public class ComparatorSecondSort implements Comparator<IP_InstallApkInfo> {
        RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
        private IP_InstallApkInfo appinfo;
        
        public ComparatorSecondSort(IP_InstallApkInfo appinfo) {
        	this.appinfo = appinfo;
        }
        @Override
        public int compare(IP_InstallApkInfo lhs, IP_InstallApkInfo rhs) {
        	int flag = rhs.getType() - lhs.getType();
            String name1 = lhs.getTitle().trim().replace("\u00A0", "");
            String name2 = rhs.getTitle().trim().replace("\u00A0", "");  
            if(flag > 0){
            	flag = collator.compare(name1, name2);
            } else if(flag < 0){
            	return collator.compare(name2, name1);
            }
            return flag;
        }
    }
	
	
	/**
	 * Builds both lists from the media-store APK rows that the package manager can parse, skipping
	 * the others. A null cursor maps both keys to null. Archives whose package is installed at the
	 * same or a higher version go to the install list with state true and are also added to
	 * mSelectList. Archives that are newer than the installed version, or not installed at all, go
	 * to the uninstall list with state false. An exception partway through returns the lists built
	 * so far.
	 */
	public HashMap<String ,ArrayList<IP_InstallApkInfo>> returnApkList2(Context context, Set<IP_InstallApkInfo> mSelectList) {
		PackageInfo pkgInfo = null;
		Cursor cursor = null;
		ArrayList<IP_InstallApkInfo> installList = null;
		ArrayList<IP_InstallApkInfo>  uninstallList = null;
		// kept across iterations: an entry whose icon fails to load reuses the previous one
		Drawable icon = null;
		HashMap<String ,ArrayList<IP_InstallApkInfo>> map = new HashMap<String, ArrayList<IP_InstallApkInfo>>();
		
		try {
			cursor = readDbFile(context);

			if (cursor == null) {
				map.put(INSTALL_KEY, installList);
				map.put(UNINSTALL_KEY, uninstallList);
				return map;
			}
			installList = new ArrayList<IP_InstallApkInfo>();
			uninstallList = new ArrayList<IP_InstallApkInfo>();
			PackageManager pm = context.getPackageManager();
			
			while (cursor.moveToNext()) {
				String apk_path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
				pkgInfo = pm.getPackageArchiveInfo(apk_path, 0);
				if (pkgInfo == null) {
					continue;
				}
				IP_InstallApkInfo apk = new IP_InstallApkInfo();
				// A null result means no installed package has the archive's package name.
				PackageInfo pi = returnPackageInfo(pm, pkgInfo.packageName);
				ApplicationInfo appInfo = pkgInfo.applicationInfo;
				// Pointing both source dirs at the archive lets loadIcon and loadLabel read
				// resources from the file itself.
				appInfo.sourceDir = apk_path;
				appInfo.publicSourceDir = apk_path;
				// The title starts as the media-store title. It is replaced below by the app label
				// when one loads and is not empty.
				apk.setTitle(cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.TITLE)));
				apk.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)));
				apk.setData(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
				
				try {
					icon =  appInfo.loadIcon(pm);
				} catch (Exception e) {
					IP_Log.logE("returnApkList2->err : "+e.toString());
				}
				if(icon == null){
					icon = context.getResources().getDrawable(R.drawable.ip_ic_launcher);
				}
				apk.setDrawable(icon);
				
				String appName = "";
				try {
					appName = appInfo.loadLabel(pm).toString();
				} catch (Exception err) {
					IP_Log.logE("returnApkList2->err : "+err.toString());
				}
				if (!TextUtils.isEmpty(appName)) {
					apk.setTitle(appName);
				}
				String versioncode = "";
				if(pi != null){
					apk.setType(IP_InstallApkUtils.INSTALLED);
					// The installed version is higher than the archive's, for example installed 7
					// and archive 5, so the version text gets the lower-version prefix and the
					// item is pre-selected.
					if( pi.versionCode > pkgInfo.versionCode ){
						versioncode = context.getResources().getString(R.string.ip_list_apk_version_lower_string) + pkgInfo.versionName + "_" + pkgInfo.versionCode;
						apk.setVersion(versioncode);
						installList.add(apk);
						apk.setState(true);
						mSelectList.add(apk);
					}else if(pi.versionCode < pkgInfo.versionCode) {
						versioncode = context.getResources().getString(R.string.ip_list_apk_version_high_string) + pkgInfo.versionName + "_" + pkgInfo.versionCode;
						apk.setVersion(versioncode);
						apk.setType(IP_InstallApkUtils.INSTALTLLED_LOW);
						uninstallList.add(apk);
						apk.setState(false);
					}else{
						versioncode = pkgInfo.versionName + "_" + pkgInfo.versionCode;
						apk.setVersion(versioncode);
						installList.add(apk);
						apk.setState(true);
						mSelectList.add(apk);
					}
				}else{
					apk.setType(IP_InstallApkUtils.UNINSTALLED);
					versioncode = pkgInfo.versionName + "_" + pkgInfo.versionCode;
					apk.setVersion(versioncode);
					uninstallList.add(apk);
					apk.setState(false);
				}
				
				// Both lists are sorted by title again after every row rather than once after the
				// loop.
				if (installList != null && installList.size() > 0) {
					Collections.sort(installList, new ComparatorAppName(apk));
				}

				if (uninstallList != null && uninstallList.size() > 0) {
					Collections.sort(uninstallList, new ComparatorAppName(apk));
				}
			}
		} catch (Exception e) {
			IP_Log.logE("returnApkList-> e:"+e.toString());
		} finally {
			// Closes the cursor on every path that opened one, including the error path.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		map.put(INSTALL_KEY, installList);
		map.put(UNINSTALL_KEY, uninstallList);
		return map;

	}
	

	

	
	public void startToInstallApk(Activity activity ,String path){
		InstallApkUtilsHolder.instance.pakageinfos = null;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + path),
				"application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
	
	/**
	 * Install tasks get their own single-thread queue, separate from the delete and observer
	 * queues.
	 */
	private ExecutorService installThreadPool = Executors.newFixedThreadPool(1);
	
	public void submitInstall(Runnable command){
		installThreadPool.execute(command);
	}
	
	
	// Synchronized: every level of setFileDirObserver and the observer thread change it.
	public List<IP_FileObserver> mFileObserverList = Collections.synchronizedList(new ArrayList<IP_FileObserver>());
	/**
	 * Each call starts a new thread that lists dir's entries, adds and starts an observer for each
	 * one, and recurses into subdirectories, so every directory level runs on its own thread. An
	 * empty or missing dir, or one that cannot be listed, adds nothing.
	 */
	public void setFileDirObserver(final String dir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(dir)) {
					File directory = new File(dir);
					IP_Log.logI("setFileDirObserver->directory = "+directory+"\t directory.exists() = "+directory.exists()+"\t directory.isDirectory() = "+directory.isDirectory()+"\t directory.listFiles() = "+directory.listFiles());
					// listFiles returns null when the directory cannot be read, so that case adds
					// no observers.
					if (directory != null && directory.exists() && directory.isDirectory() && directory.listFiles() != null) {
						File[] files = directory.listFiles();
						for (File f : files) {
							String filePath = f.getPath();

							IP_ApkFileObserver fileFileObserver = new IP_ApkFileObserver(mCtx, filePath,
									FileObserver.DELETE | FileObserver.CREATE | FileObserver.MOVE_SELF);
							mFileObserverList.add(new IP_FileObserver(
									filePath, fileFileObserver));
							// Each entry, whether a file or a directory, is watched for create,
							// delete and self-move, and those events feed matchApks.
							fileFileObserver.startWatching();

							if (f.isDirectory()) {
								String filePathNew = f.getPath();
								IP_ApkFileObserver fileFileObserverNew = new IP_ApkFileObserver(
										mCtx, filePath,
										FileObserver.DELETE
												| FileObserver.CREATE
												| FileObserver.MOVE_SELF);
								mFileObserverList.add(new IP_FileObserver(
										filePathNew, fileFileObserverNew));
								fileFileObserver.startWatching();
								// The recursive call starts another thread, so this loop goes on
								// without waiting for the subtree.
								setFileDirObserver(filePathNew);
							}
						}
					}
					IP_Log.logI("setFileDirObserver->mFileObserverList.size() = "+mFileObserverList.size());
				}

			}
		}).start();

	}
	/**
	 * Observer events are handled one at a time, in the order they are submitted.
	 */
	private ExecutorService observerThreadPool = Executors.newFixedThreadPool(1);
	public void submitObserver(Runnable command){
		observerThreadPool.execute(command);
	}
	
	/**
	 * CREATE starts watching the new path, DELETE stops and removes every entry whose path equals
	 * it, and MOVE_SELF adds no step of its own. After that, any path containing ".apk" is
	 * rescanned by the media scanner.
	 */
	public void matchApks(final String path, final int event) {
		submitObserver(new Runnable() {
			
			@Override
			public void run() {
				if(event == CREATE){
					IP_ApkFileObserver	newFileObserver = new IP_ApkFileObserver(mCtx, path, FileObserver.DELETE
							| FileObserver.CREATE | FileObserver.MOVE_SELF);
					mFileObserverList.add(new IP_FileObserver(path, newFileObserver));
					newFileObserver.startWatching();
				}else if(event == DELETE){
					// Iterating a synchronizedList needs a lock on the list itself. Without it, an
					// add from a setFileDirObserver thread during the loop could throw
					// ConcurrentModificationException.
					synchronized (mFileObserverList) {
						Iterator<IP_FileObserver> iterator = mFileObserverList.iterator();
						while(iterator.hasNext()){
							IP_FileObserver observer = iterator.next();
							if(observer.getFilePath().equals(path)){
								observer.getObserver().stopWatching();
								iterator.remove();
							} 
						}
					}
				}else if(event == MOVE_SELF){
					
				}
				IP_Log.logI("matchApks-> path = "+path+"\t event = "+event);
				// contains is used rather than endsWith, so any path with ".apk" anywhere in it
				// triggers a scan.
				if(path.contains(".apk")){
					scanOneFile(mCtx,path);
				}
			}
		});
		
	}
	
	
	/**
	 * Parses the archive and loads its icon. Returns null when the file cannot be parsed or when
	 * decoding the icon runs out of memory; other exceptions propagate.
	 */
	public  Drawable getApkIcon(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;
			try {
				return appInfo.loadIcon(pm);
			} catch (OutOfMemoryError e) {
				IP_Log.logE("getApkIcon err ="+e.toString());
				return null;
			}
		}
		return null;
	}
	
	
	
	/**
	 * Measures v with unspecified width and height so it reports its natural size. Returns the
	 * width when result is true and the height otherwise.
	 */
	public int measureView(Context context ,View v, boolean result) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		int vheight = v.getMeasuredHeight();
		int vwidth = v.getMeasuredWidth();
		
		return result?vwidth:vheight;
	}
	
}
