package com.bralador.lib.library;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.bralador.pqandroid.application.ContextApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's folders and file helpers. Under the app's files dir: <projectName>/ holds a
 * project's models and files, deploy/ what is downloaded (Developer.QPM, holidays, image temp),
 * temp/ scratch files. Files in shared storage on API 29+ ("scoped storage") are reached through
 * the document trees the user granted (persisted tree URI permissions).
 */
public class FileLib {

	/** Nonzero: a relative file name of a model is taken from the project folder. */
	private static int s_nProjectAddMode = 1;

	private static File getRootDir() {
		return ContextApplication.getInstance().getApplicationContext().getFilesDir();
	}

	private static File makeDir(File objDir) {
		if (!objDir.exists())
			objDir.mkdirs();
		return objDir;
	}

	public static File getProjectDir(String strProjectName) {
		return makeDir(new File(getRootDir(), strProjectName == null ? "" : strProjectName));
	}

	public static String getProjectPath(String strProjectName) {
		return getProjectDir(strProjectName).getPath();
	}

	public static File getDeployDir() {
		return makeDir(new File(getRootDir(), "deploy"));
	}

	public static String getDeployPath() {
		return getDeployDir().getPath();
	}

	public static String getTempPath() {
		return makeDir(new File(getRootDir(), "temp")).getPath();
	}

	/** Sets how relative file names resolve (the services pass 80); tells whether they join the project folder. */
	public static boolean isFilePathProjectAdd(int nMode) {
		s_nProjectAddMode = nMode;
		return s_nProjectAddMode != 0;
	}

	/** A file name of the model as a full path: absolute paths and URLs stay, others join the project folder. */
	public static String getRealFilepath(String strPath, String strProjectName) {
		if (strPath == null || strPath.isEmpty())
			return "";
		if (strPath.startsWith("/") || strPath.contains("://") || s_nProjectAddMode == 0)
			return strPath;
		return getProjectPath(strProjectName) + "/" + strPath;
	}

	/** The application server's download address of a file named in a script. */
	public static String KissGetSmartServerDownloadPath(String strServerAddress, String strFileName) {
		String strServer = strServerAddress.endsWith("/") ? strServerAddress.substring(0, strServerAddress.length() - 1) : strServerAddress;
		return strServer + "/ups/Download.do?ServiceName=SmartServer&FileName=" + strFileName;
	}

	public static boolean createFile(File objFile) {
		try {
			makeDir(objFile.getParentFile());
			return objFile.exists() || objFile.createNewFile();
		}
		catch(IOException e) {
			return false;
		}
	}

	public static boolean deleteFile(File objFile) {
		return objFile.exists() && objFile.delete();
	}

	public static void writeFile(File objFile, byte[] arData) throws IOException {
		makeDir(objFile.getParentFile());
		try (OutputStream objOut = new FileOutputStream(objFile)) {
			objOut.write(arData);
		}
	}

	public static void writeFile(File objFile, InputStream objIn) throws IOException {
		makeDir(objFile.getParentFile());
		try (OutputStream objOut = new FileOutputStream(objFile)) {
			byte[] arBuf = new byte[16 * 1024];
			int nLen;
			while ((nLen = objIn.read(arBuf)) != -1)
				objOut.write(arBuf, 0, nLen);
		}
	}

	public static byte[] getByteArray(File objFile) throws IOException {
		try (InputStream objIn = new FileInputStream(objFile)) {
			ByteArrayOutputStream objOut = new ByteArrayOutputStream();
			byte[] arBuf = new byte[16 * 1024];
			int nLen;
			while ((nLen = objIn.read(arBuf)) != -1)
				objOut.write(arBuf, 0, nLen);
			return objOut.toByteArray();
		}
	}

	/** True for a file in shared storage on API 29+, outside the app's own external folder. */
	public static boolean isScopedStorage(Context objContext, File objFile) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
			return false;
		String strPath = objFile.getAbsolutePath();
		String strShared = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		Context objCtx = objContext != null ? objContext : ContextApplication.getInstance().getApplicationContext();
		File objOwn = objCtx.getExternalFilesDir(null);
		return strPath.startsWith(strShared) && (objOwn == null || !strPath.startsWith(objOwn.getParentFile().getAbsolutePath()));
	}

	/** The document of objFile (a file when bFile, else a folder) in a granted tree; null if none holds it. */
	public static DocumentFile getDocumentFile(Context objContext, File objFile, boolean bFile) {
		String strRelative = objFile.getAbsolutePath().substring(Environment.getExternalStorageDirectory().getAbsolutePath().length());
		for (UriPermission objPermission : objContext.getContentResolver().getPersistedUriPermissions()) {
			String strTree = DocumentsContract.getTreeDocumentId(objPermission.getUri());	// e.g. primary:Pictures
			String strTreePath = "/" + strTree.substring(strTree.indexOf(':') + 1);
			if (!strRelative.startsWith(strTreePath))
				continue;
			DocumentFile objDoc = DocumentFile.fromTreeUri(objContext, objPermission.getUri());
			for (String strName : strRelative.substring(strTreePath.length()).split("/")) {
				if (objDoc != null && !strName.isEmpty())
					objDoc = objDoc.findFile(strName);
			}
			if (objDoc != null && objDoc.exists() && objDoc.isFile() == bFile)
				return objDoc;
		}
		return null;
	}

	public static Uri getFileUri(Context objContext, File objFile, boolean bFile) {
		DocumentFile objDoc = getDocumentFile(objContext, objFile, bFile);
		return objDoc == null ? null : objDoc.getUri();
	}

	/** The file path of a document URI in shared storage (document id "primary:dir/name"). */
	public static String getPathFromURI(Context objContext, Uri objUri) {
		String strId = DocumentsContract.getDocumentId(objUri);
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + strId.substring(strId.indexOf(':') + 1);
	}

	public static InputStream openInputStream(Context objContext, File objFile) throws FileNotFoundException {
		Uri objUri = getFileUri(objContext, objFile, true);
		if (objUri == null)
			throw new FileNotFoundException(objFile.getPath());
		return objContext.getContentResolver().openInputStream(objUri);
	}

	/** Opens the document of objFile for writing, creating it in its granted folder when missing. */
	public static OutputStream openOutputStream(Context objContext, File objFile) throws FileNotFoundException {
		DocumentFile objDoc = getDocumentFile(objContext, objFile, true);
		if (objDoc == null) {
			DocumentFile objDir = getDocumentFile(objContext, objFile.getParentFile(), false);
			if (objDir != null)
				objDoc = objDir.createFile("application/octet-stream", objFile.getName());
		}
		if (objDoc == null)
			throw new FileNotFoundException(objFile.getPath());
		return objContext.getContentResolver().openOutputStream(objDoc.getUri());
	}
}
