/*
 * Keeps the app's bundled SQLCipher databases on disk, encrypted and up to date: the main database
 * and a logger database. Building a helper runs createDatabase at once. If the file is missing, it
 * is copied from assets and then encrypted. If it exists but has no recorded encrypted state, it
 * is probed with an empty key and encrypted when that probe succeeds. Encryption exports the plain
 * file into a keyed temp file and renames that over the original, then records the outcome in the
 * "DBPreferences" file. Version upgrades run one asset SQL script per version step, and for the
 * main database they also set some preference flags.
 */
package com.gardedex.connect.HealthForYou.logger.dbmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * initAssetsDatabaseHelper overwrites this, and DATABASE_PATH_LOGGER, with the directory of
	 * context.getDatabasePath(dbName), so the literal only holds until the first helper is built.
	 * Both are static, so every instance shares them.
	 */
	public static String DATABASE_PATH = "/data/data/com.gardedex.connect.HealthForYou/databases/";
	public static String DATABASE_PATH_LOGGER = "/data/data/com.gardedex.connect.HealthForYou/databases/";
	public static final String DATA_PATH = "/data/data/com.gardedex.connect.HealthForYou";
	public static final String DATA_PATH_LOGGER = "/data/data/com.gardedex.connect.HealthForYou";

    public static final String ASSET_DATABASE = "databases/HealthForYou.db";
    public static final String ASSET_DATABASE_LOGGER = "databases/Logger.db";
    public static final String DATABASE_NAME = "HealthForYou.db";
	/**
	 * Used by the single-argument getInstance; when the stored version is lower, SQLiteOpenHelper
	 * calls onUpgrade with this as newVersion.
	 */
	private static final int DATABASE_VERSION = 16;

	/**
	 * Key given to ATTACH when encrypting and used to open the database in checkDBUpgrade.
	 */
	public static final String Classic = "<SQLCIPHER_PASSPHRASE>";

	/**
	 * Only the exact name "HealthForYou.db" takes the main-database branches; any other name is
	 * handled as the logger database, whose file is always "Logger.db".
	 */
	private String currentDbName = "";
	private Context context;
	private static DatabaseHelper dbHelper;
	private SharedPreferences sharedPreferences;
	private SharedPreferences sharedPreferencesDB;
	/**
	 * Set by createDatabase only after an empty-key open and probe query succeed; checkEncryptDB
	 * acts on it and then resets it.
	 */
	private boolean isExistingDBRequireToEncrypt = false;
	private static final String TAG = DatabaseHelper.class.getSimpleName();

	private final Logger log = LoggerFactory.getLogger(DatabaseHelper.class);

	public Context getContext()
	{
		return context;
	}


	/**
	 * The constructor runs createDatabase before returning, so building a helper can copy assets
	 * and rewrite files. Unlike getInstance, it does not call SQLiteDatabase.loadLibs first.
	 */
	public DatabaseHelper(Context context, String dbName, int version) {
		super(context, dbName, null, version);
		initAssetsDatabaseHelper(context, dbName);
	}

	/**
	 * Caches only the default helper; later calls return that same object whatever context is
	 * passed.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (dbHelper == null)
			dbHelper = getInstance(context, DATABASE_NAME, DATABASE_VERSION);
		return dbHelper;
	}

	/**
	 * Loads the SQLCipher native libraries, then builds a new, uncached helper on each call.
	 */
	public static DatabaseHelper getInstance(Context context, String dbName, int dbVersion) {
		SQLiteDatabase.loadLibs(context);
		return new DatabaseHelper(context, dbName, dbVersion);
	}

	private void initAssetsDatabaseHelper(Context context, String dbName) {
		this.context = context;
		this.currentDbName = dbName;
		// For example, if getDatabasePath resolves to ".../databases/Logger.db", both paths become
		// ".../databases/".
		DATABASE_PATH = DATABASE_PATH_LOGGER = context.getDatabasePath(dbName).getParent() + "/";
		this.sharedPreferencesDB = context.getSharedPreferences("DBPreferences", Context.MODE_PRIVATE);

		// Runs last because it reads context, currentDbName, the paths and the preferences set
		// above.
		this.createDatabase();
	}

	public void createDatabase() {

		isExistingDBRequireToEncrypt = false;

			// The file checked is HealthForYou.db or Logger.db in the shared directory, chosen by
			// currentDbName.
			if (!isDBFileExists("HealthForYou.db".equals(this.currentDbName) ? DatabaseHelper.DATABASE_PATH + "HealthForYou.db" : DatabaseHelper.DATABASE_PATH_LOGGER + "Logger.db")) {

				// Create the database file locally so it can be replaced with std IO.
				getReadableDatabase("");

				// Need to close the local instance before doing std IO
				close();

				try {
					/** Copy db from assets */

					if("HealthForYou.db".equals(this.currentDbName)) {
						copyDataBase(ASSET_DATABASE, DATABASE_PATH + "HealthForYou.db");
					} else {
						copyDataBase(ASSET_DATABASE_LOGGER, DATABASE_PATH_LOGGER + "Logger.db");
					}

					// Used only to label log messages.
					String from = "DB not exist, so copied from assets and then encryption require";

					// The flag is true only if encryption completed. If it fails, the flag stays
					// false and the file now exists, so the next createDatabase takes the else
					// branch, probes the file and retries through checkEncryptDB.
					setDBEncrypted(sharedPreferencesDB, currentDbName, encryptExistingDB(from));

				} catch (Exception e) {
					Log.e(TAG, " createDatabase error:" + Log.getStackTraceString(e));
				}
			} else {
				// The flag defaults to false, so any file with no recorded state is probed.
				if (!isDBEncrypted(sharedPreferencesDB, currentDbName)) {
					/** This is only for existing db, as we need to encrypt it */
					SQLiteDatabase database = null;
					Cursor c = null;
					String query = null;
					try {

						// The open and the sqlite_master query only test whether the file reads
						// without a key; the returned rows are never inspected. If the stored
						// version is lower, this open may also trigger onUpgrade.
						database = getWritableDatabase("");
						query = "SELECT name FROM sqlite_master WHERE name='";
						if("HealthForYou.db".equals(this.currentDbName)) {
							query += "ReleaseVersionMasterTable';";
						} else {
							query += "Logs';";
						}
						c = database.rawQuery(query, null);
						// Reached only when neither the open nor the query threw.
						isExistingDBRequireToEncrypt = true;

					} catch (Exception e) {
						// Opening without a key failed, so the database is treated as already encrypted
						Log.e(TAG, " createDatabase error:" + Log.getStackTraceString(e));
						setDBEncrypted(sharedPreferencesDB, currentDbName, true);
					} finally {
						if ((c != null) && (!c.isClosed())) {
							c.close();
						}
						if (database != null) {
							database.close();
						}
					}

					// Runs after the finally block has closed the probe's cursor and database, so
					// the file is not held open while encryptDataBase replaces it.
					checkEncryptDB("createDatabase");

				}
			}


	}

	/**
	 * Returns true only when encryptDataBase finishes without throwing. Both branches pass
	 * DATABASE_PATH, which equals DATABASE_PATH_LOGGER after init.
	 */
	private boolean encryptExistingDB(String from){
		try {
			if("HealthForYou.db".equals(this.currentDbName)) {
				encryptDataBase(DATABASE_PATH, "HealthForYou.db", Classic);
			} else {
				encryptDataBase(DATABASE_PATH, "Logger.db", Classic);
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "from:"+from+", encryptExistingDB error:"+Log.getStackTraceString(e));
			return false;
		}
	}

	/**
	 * Any exception while checking, such as a SecurityException from exists(), is reported as a
	 * missing file.
	 */
	public boolean isDBFileExists(String path){
		boolean isExist;
		try {
			File file = new File(path);
			if(file!= null && file.exists())
				isExist = true;
			else
				isExist = false;
		} catch (Exception e) {
			isExist = false;
			Log.e(TAG, " isDBFileExists error:"+Log.getStackTraceString(e));
		}
		return isExist;
	}


	/**
	 * DB_NAME is a full target path. The stream overwrites the empty file that getReadableDatabase
	 * created, and the nested finally blocks close the output before the input.
	 */
	private void copyDataBase(String DB_ASSETS_PATH, String DB_NAME) throws IOException {

		InputStream myInput = context.getAssets().open(DB_ASSETS_PATH);
		try {

		OutputStream myOutput = new FileOutputStream(DB_NAME);
		try {

		int DB_BUFFER_SIZE = 2024;
		byte[] buffer = new byte[DB_BUFFER_SIZE];
		int length;

		// read returns -1 at end of stream, which ends the loop.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		} finally {
		myOutput.close();
		}
		} finally {
		myInput.close();
		}

	}

	/**
	 * Encryption works by opening the plain file with an empty key, attaching a temp file in the
	 * cache directory under the given password, and having sqlcipher_export copy every schema
	 * object and all data into it. Only after a successful export is the original deleted and
	 * replaced by a rename.
	 */
	public void encryptDataBase(String DATABASE_NAME_PATH, String Database_Name, String password) throws IOException {

		File original = context.getDatabasePath(Database_Name);
		File destinationFile = File.createTempFile("Encrypt_", ".db", context.getCacheDir());
		SQLiteDatabase clearTextDatabase = null;
		boolean exported = false;
		try {
		clearTextDatabase = SQLiteDatabase.openOrCreateDatabase(DATABASE_NAME_PATH + Database_Name, "", null);
		// The schema alias is the name up to its first '.', so "Logger.db" becomes "Logger". A
		// name with no '.' makes substring throw, and the finally block then deletes the temp
		// file.
		clearTextDatabase.rawExecSQL("ATTACH DATABASE '" + destinationFile.getPath() + "' AS " + Database_Name.substring(0, Database_Name.indexOf('.')) + " KEY '" + password + "';");
		clearTextDatabase.rawExecSQL("SELECT sqlcipher_export('" + Database_Name.substring(0, Database_Name.indexOf('.')) + "');");
		clearTextDatabase.rawExecSQL("DETACH DATABASE " + Database_Name.substring(0, Database_Name.indexOf('.')) + ";");
		exported = true;
		} finally {
			if (clearTextDatabase != null) {
				clearTextDatabase.close();
			}
			// On any failure the temp file is removed and the exception propagates before the
			// original file is touched.
			if (!exported) {
				destinationFile.delete();
			}
		}

		original.delete();

		// Move the encrypted copy from the cache into the database path
		destinationFile.renameTo(original);

	}

	/**
	 * Reverses encryptDataBase: it opens the file with the password, exports into an empty-key
	 * temp file, and renames that to Database_Decrypt/<name> under the files directory. It returns
	 * that file. Being static, it needs no helper instance.
	 */
	public static File decryptDataBase(Context context, String DATABASE_NAME_PATH, String Database_Name, String password, boolean isDeleteOriginalFile) throws IOException {
		File DatabaseDecryptPath = context.getDatabasePath(context.getFilesDir() + "/" + "Database_Decrypt/");
		if (!DatabaseDecryptPath.exists()) {
			DatabaseDecryptPath.mkdirs();
		}
		File DecryptedDBFile = context.getDatabasePath(DatabaseDecryptPath.getAbsolutePath() + "/" +Database_Name);
		if (!DecryptedDBFile.exists()) {
			DecryptedDBFile.createNewFile();
		}

		File destinationFile = File.createTempFile("Decrypt_", ".db", context.getCacheDir());
		SQLiteDatabase encrytDatabase = SQLiteDatabase.openOrCreateDatabase(DATABASE_NAME_PATH + Database_Name, password, null);
		encrytDatabase.rawExecSQL("ATTACH DATABASE '" + destinationFile.getPath() + "' AS " + Database_Name.substring(0, Database_Name.indexOf('.')) + " KEY '';");
		encrytDatabase.rawExecSQL("SELECT sqlcipher_export('" + Database_Name.substring(0, Database_Name.indexOf('.')) + "');");
		encrytDatabase.rawExecSQL("DETACH DATABASE " + Database_Name.substring(0, Database_Name.indexOf('.')) + ";");
		encrytDatabase.close();

		// With isDeleteOriginalFile, the existing file at the target, including the empty
		// placeholder created above, is deleted before the rename.
		if (isDeleteOriginalFile){
			DecryptedDBFile.delete();
		}
		destinationFile.renameTo(DecryptedDBFile);

		return DecryptedDBFile;
	}

	/**
	 * Left empty because the schema comes from the asset file copied in createDatabase.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Passing db makes checkDBUpgrade reuse the helper's open transaction and rethrow errors
		// instead of swallowing them.
		checkDBUpgrade(db, oldVersion, newVersion,true);

	}


	/**
	 * Encrypts only when the probe found a readable plain file and no encrypted state has been
	 * recorded since. The flag is cleared either way, so a second call does nothing.
	 */
	private void checkEncryptDB(String from) {

		if (isExistingDBRequireToEncrypt && !isDBEncrypted(sharedPreferencesDB, currentDbName)) {

			setDBEncrypted(sharedPreferencesDB, currentDbName, encryptExistingDB("DB exist, only encryption require"));

		}
		isExistingDBRequireToEncrypt = false;
	}

	/*
	* Runs the upgrade scripts; when no database is passed in, a writable one is opened
	* and the work runs in its own transaction.
	*/

	public void checkDBUpgrade(SQLiteDatabase database, int oldVersion, int newVersion, boolean isFromOnUpgrade) {

		SQLiteDatabase db = null;

		try {

			if (database != null) {
				db = database;
			} else {
				// When no database is passed in, the file is opened with Classic, so this path
				// expects an already encrypted file.
				db = DatabaseHelper.this.getWritableDatabase(Classic);
			}

			if (database == null) {
				db.beginTransaction();
			}

			log.info(TAG + " checkDBUpgrade, oldVersion : " +oldVersion+" new Version : "+newVersion + ", isFromOnUpgrade:" + isFromOnUpgrade + ", current DB Name:"+db.getPath().substring(db.getPath().lastIndexOf('/')+1));

			checkDBScriptUpgrade(db, oldVersion, newVersion);

			if("HealthForYou.db".equals(this.currentDbName)) {
				// Only the main database gets this step, for example an upgrade from 13 to 16.
				if (oldVersion < 14) {
					getSBF76AddedUserId(db);
				}

				// This runs for any upgrade from below 15 to 15 or later.
				if (oldVersion < 15 && newVersion >= 15) {
					// For example, 14→16 sets the flag and 15→16 does not.
					SharedPreferences sharedPreferencesSync = context.getSharedPreferences("SynchronizationPopupChanges", Context.MODE_PRIVATE);
					sharedPreferencesSync.edit().putBoolean("IsFirstTimeSyncRequire", true).apply();
				}
			}

			// checkDBScriptUpgrade handles its own errors, so a failing script step does not
			// prevent this commit.
			if (database == null) {
				db.setTransactionSuccessful();
			}

		} catch (Exception ex) {
			Log.e(TAG, " checkDBUpgrade error:"+Log.getStackTraceString(ex));
			log.error(TAG, "checkDBUpgrade error", ex);
			// From onUpgrade the error must reach the helper, so its transaction is rolled back
			// and the new version is not recorded.
			if (database != null) {
				throw new RuntimeException(ex);
			}
		}
		finally {

			// A database passed in belongs to the caller, which here is SQLiteOpenHelper during
			// onUpgrade, so it is left open.
			if (db != null) {
				if(database == null)
				{
					if (db.inTransaction()) {
						db.endTransaction();
					}

					db.close();
				}

			}
		}
	}

	private String getDBScriptFileName(int oldGeneratedVersion) {

		String scriptFileName = "";
		String _scriptFileName = "";

		//We add _upgrade and the version number to come up with the script file name.
		if("HealthForYou.db".equals(this.currentDbName)) {
			_scriptFileName = ASSET_DATABASE;
		} else {
			_scriptFileName = ASSET_DATABASE_LOGGER;
		}

		// For example, main-database version 14 gives
		// "databases/HealthForYou.db_upgrade_14-15.sql".
		scriptFileName = String.format(_scriptFileName + "_upgrade_%d-%d.sql",
				oldGeneratedVersion,
				oldGeneratedVersion + 1);

		return scriptFileName;

	}

	/*
	 * Executes one asset script per version step, from oldGeneratedVersion up to newGeneratedVersion.
	 * Stops at the first step that fails.
	 */

	public void checkDBScriptUpgrade(SQLiteDatabase database, int oldGeneratedVersion, int newGeneratedVersion) {


		// For example, 13→16 runs scripts 13-14, 14-15 and 15-16. A negative old version, or one
		// not below the new version, runs nothing.
		if (oldGeneratedVersion > -1 && oldGeneratedVersion < newGeneratedVersion) {

			for (int version = oldGeneratedVersion; version < newGeneratedVersion; version++) {

				try
				{
					readAndExecuteSQLScript(database, getDBScriptFileName(version));
				}
				catch (Exception ex)
				{
					Log.e(TAG, " upgradeVersion error:"+Log.getStackTraceString(ex));
					log.error(TAG, "upgradeVersion error", ex);
					// readAndExecuteSQLScript catches IOException itself, and executeSQLScript
					// catches each statement's errors. A missing script file is therefore logged
					// and the loop moves on to the next step; only exceptions escaping those
					// methods end it here.
					return;
				}
			}
		}
	}


	private void readAndExecuteSQLScript(SQLiteDatabase database, String scriptFileName) {

		// getDBScriptFileName never returns an empty name, so this return is reached only when
		// some other caller passes one.
		if (TextUtils.isEmpty(scriptFileName)) {
			Log.e(TAG, " readAndExecuteSQLScript: SQL script file name is empty");
			return;
		}

		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;

		try {
			// AssetManager.open throws IOException when the script asset is absent; it is logged
			// below and not rethrown.
			inputStream = context.getAssets().open(scriptFileName);
			inputStreamReader = new InputStreamReader(inputStream);
			reader = new BufferedReader(inputStreamReader);

			executeSQLScript(database, reader);

		} catch (IOException ex) {

			Log.e(TAG, " readAndExecuteSQLScript error:"+Log.getStackTraceString(ex));
			log.error(TAG, "adAndExecuteSQLScript error", ex);

		} finally {

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.e(TAG, " readAndExecuteSQLScript inside finally reader - error:"+Log.getStackTraceString(e));
				}
			}

			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					Log.e(TAG, " readAndExecuteSQLScript inside finally inputStreamReader - error:"+Log.getStackTraceString(e));
				}
			}

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(TAG, " readAndExecuteSQLScript inside finally inputStream - error:"+Log.getStackTraceString(e));
				}
			}
		}

	}

	/**
	 * Lines are joined with no separator, so script lines must carry their own whitespace. For
	 * example, "ALTER TABLE x" followed by "ADD y" becomes "ALTER TABLE xADD y". Text after the
	 * last ';' is never executed.
	 */
	private void executeSQLScript(SQLiteDatabase database, BufferedReader reader) throws IOException {
		String line;
		StringBuilder statement = new StringBuilder();
		// Statements may span several lines and end with ';'
		while ((line = reader.readLine()) != null) {
			statement.append(line);
			// A ';' followed by trailing spaces does not end a statement, so text keeps
			// accumulating until a line ends exactly in ';'.
			if (line.endsWith(";")) {
				try
				{
					// A failing statement is logged and skipped, and later statements still run.
					database.execSQL(statement.toString());
				} catch (Exception ex) {
					Log.e(TAG, " executeSQLScript - error:"+Log.getStackTraceString(ex));
					log.error(TAG, "executeSQLScript error", ex);
				}
				statement = new StringBuilder();
			}
		}
	}

	/**
	 * For each trusted, non-deleted row with DeviceId 8, this sets two per-user flags in
	 * "ConnectionPreferences". A repeated UserId just rewrites the same keys. Errors are logged
	 * and not rethrown, so the upgrade continues.
	 */
	public void getSBF76AddedUserId(SQLiteDatabase database){

		log.debug(TAG+ " SBF76 User Detection Upgrade ");

		Cursor cursor = null;

		try {
			String QUERY = "DeviceClientRelationship";
			String SELECT = "DeviceId=8 AND IsDeleted=0 AND IsTrusted=1";
			cursor = database.query(QUERY, new String[]{"UserId"}, SELECT, new String[]{}, null, null, "ID DESC");
			if(cursor != null && cursor.getCount() > 0) {
                sharedPreferences = context.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
				while (cursor.moveToNext()) {
					 int userId = cursor.getInt(cursor.getColumnIndex("UserId"));
					 putSBF76UserDetectionLimit(sharedPreferences,userId);
					 putSBF77UserDetectionLimit(sharedPreferences,userId);
				}
			}
			else {
				log.debug(TAG+ " SBF76 User Detection No SBF76 data");
			}

		} catch (Exception e) {
			log.error(TAG+ " getSBF76AddedUserId Error : ",e);
		} finally {

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	private void putSBF76UserDetectionLimit(SharedPreferences sharedPreferences,int userId){

		log.debug(TAG+ " SBF76 User Detection ,User :"+userId);
		// For example, user 42 gets the key "SBF76UserDetectionLimit_42".
		sharedPreferences.edit().putBoolean("SBF76UserDetectionLimit_"+userId,true).apply();
	}

	/**
	 * The caller supplies the preferences; only the "ConnectionPreferences" file holds the flags
	 * written during upgrade.
	 */
	public void removeSBF76UserDetectionLimit(SharedPreferences sharedPreferences,int userId){
		sharedPreferences.edit().remove("SBF76UserDetectionLimit_"+userId).apply();
	}

	/**
	 * Returns false when the key was never written or has been removed.
	 */
	public boolean isSBF76UserDetectionLimit(SharedPreferences sharedPreferences,int userId){

		return sharedPreferences.getBoolean("SBF76UserDetectionLimit_"+userId,false);
	}

	private void putSBF77UserDetectionLimit(SharedPreferences sharedPreferences,int userId){

		log.debug(TAG+ " SBF76 User Detection ,User :"+userId);
		// Same pattern with the "SBF77UserDetectionLimit_" prefix; the log text still says SBF76.
		sharedPreferences.edit().putBoolean("SBF77UserDetectionLimit_"+userId,true).apply();
	}

	public void removeSBF77UserDetectionLimit(SharedPreferences sharedPreferences,int userId){
		sharedPreferences.edit().remove("SBF77UserDetectionLimit_"+userId).apply();
	}

	public boolean isSBF77UserDetectionLimit(SharedPreferences sharedPreferences,int userId){

		return sharedPreferences.getBoolean("SBF77UserDetectionLimit_"+userId,false);
	}

	public void setDBEncrypted(SharedPreferences sharedPreferencesDB, String currentDbName, boolean isDbEncrpted) {
		// For example, the key for the logger is "isDBLogger.dbEncrypted". apply() writes
		// asynchronously.
		sharedPreferencesDB.edit().putBoolean("isDB" + currentDbName + "Encrypted", isDbEncrpted).apply();
	}

	public boolean isDBEncrypted(SharedPreferences sharedPreferencesDB, String currentDbName) {
		return sharedPreferencesDB.getBoolean("isDB" + currentDbName + "Encrypted", false);
	}

}
