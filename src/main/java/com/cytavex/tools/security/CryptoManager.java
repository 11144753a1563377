package com.cytavex.tools.security;

import android.content.Context;
import android.util.Log;

import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.data.utils.SecuLog;
import com.cytavex.tools.security.utils.CUtils;
import com.cytavex.tools.security.utils.Generator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;

/**
 * This class should be used to manage files encryption/decryption under the
 * application package directory and thus within the application private
 * context. This is especially useful when one wants to store secrets on the
 * application package directory.<br />
 * No one except the application should be able to retrieve the secrets (files,
 * password, etc.) from within its context.
 *
 */
public class CryptoManager {
    public static final int FILENAME_LENGTH = 32;

    public boolean        writingDisabled = false;
    public HashMap<String, Object>       store = null;
    public Context        context     = null;
    public String         baseDir     = null;
    public String         conf1Path   = null;
    public String         conf2Path   = null;

    public static CryptoManager        instance;
    public static final String KEY_KEYPART	= "klmno";
    public static boolean nativeLoaded;

    public boolean initialized = false;

    /**
     * Constructor.
     *
     * @param cont
     * @throws Exception
     */
    public CryptoManager(Context cont, String baseDir) throws Exception {
        context = cont.getApplicationContext();
        this.baseDir = baseDir;

        try {
            // Load config
            loadConfig();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading or creating the config is rethrown as a plain Exception
            // carrying only the message.
            throw new Exception("Error of initialization: "+ e.getMessage());
        }
    }

    public static String computeKeyHash(Context ctx, boolean hashOnce) throws NoSuchAlgorithmException {
        String toHash = ctx.getPackageName() + "327fbaPo";
        byte[] bytes = toHash.getBytes();
        byte[] out = CUtils.nMSRaw(bytes);
        if (!hashOnce)
            out = CUtils.nMSRaw(out);
        // Each byte becomes one or two hex digits with no zero padding, so 0x0a gives "a" and 0xff
        // gives "ff". The name length therefore varies, and changing this format would stop
        // existing config files from being found.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < out.length; i++) {
            sb.append(Integer.toHexString(0xFF & out[i]));
        }
        return sb.toString();
    }

    /**
     * Deallocate the CryptoManager instance.
     */
    public static void deAlloc() {
        instance = null;
    }

    /**
     * Get the current instance.
     *
     * @return the current instance
     */
    public static synchronized CryptoManager getInstance() {
        return instance;
    }

    /**
     * Initializes the crypto manager. This method must be called before any by
     * client.
     *
     * @param cont
     *          the application context
     * @throws Exception
     */
    public static synchronized void initialize(Context cont, String baseFilesDir) throws Exception {
        // Repeated calls keep the first instance. The instance is assigned only after the native
        // library loads and the config is read, so a failure leaves it null.
        if (instance != null) {
            return;
        }

        if (!loadNativeLibrary(cont)) {
            throw new IllegalStateException("DataLib not activated!");
        }

        CryptoManager manager = new CryptoManager(cont, baseFilesDir);
        manager.initialized = true;
        instance = manager;
    }

    /**
     * Load configuration from the config files, or create a new one if none
     * could be read.
     */
    @SuppressWarnings("unchecked")
    public final void loadConfig() throws Exception {
        // inits the directory
        File storeDir = new File(baseDir);

        if (!storeDir.exists()) {
            storeDir.mkdirs();
        }

        // file location
        conf1Path = resolvePath(computeKeyHash(context, true));
        conf2Path = resolvePath(computeKeyHash(context, false));

        // we attempt to read first config
        boolean conf2Treated = false;
        // The second config is read only when the first exists and fails to deserialize. If the
        // first file is absent, the second is ignored and a fresh store is created.
        if (FileUtils.exists(conf1Path)) {

            byte[] key = Generator.generateFirstKey(context);
            byte[] data = CUtils.decodeFileNative(key, null, conf1Path);

            ObjectInputStream stream = null;

            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                stream = new ObjectInputStream(bais);

                store = (HashMap<String, Object>) stream.readObject();
                stream.close();
            } catch (Exception e) {
                Log.e("CryptoManager", "conf1 corrupted, data size "+(data!=null?data.length:"null"));
                e.getMessage();
                conf2Treated = true;
            } finally {
                if (stream != null) {
                    stream.close();
                }
                if (data != null) {
                    // we clean the data
                    Arrays.fill(data, (byte)0);
                }
            }
        }

        // the second config is only read when the first one is corrupted
        if (conf2Treated && FileUtils.exists(conf2Path)) {

            byte[] key = Generator.generateFirstKey(context);
            byte[] data = CUtils.decodeFileNative(key, null, conf2Path);

            ObjectInputStream stream = null;

            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                stream = new ObjectInputStream(bais);

                store = (HashMap<String, Object>) stream.readObject();
                stream.close();
                conf2Treated = false;
            } catch (Exception e) {
                Log.e("CryptoManager", "conf2 corrupted, data size "+(data!=null?data.length:"null"));
                e.getMessage();
                conf2Treated = true;
            } finally {
                if (stream != null) {
                    stream.close();
                }
                if (data != null) {
                    // we clean the data
                    Arrays.fill(data, (byte)0);
                }
            }
        }

        // Both files are deleted only when neither could be read. If the second one succeeds, the
        // unreadable first file stays until the next saveConfig overwrites it.
        if (conf2Treated) {
            FileUtils.deleteFile(conf1Path);
            FileUtils.deleteFile(conf2Path);
        }

        if (store == null) {
            // we initialize store
            store = new HashMap<String, Object>();

            String randomPartName = Generator.getRandomHexString(FILENAME_LENGTH);
            String randomPartKeyPart = Generator.getRandomHexString(128);

            store.put("abcde", randomPartName);
            store.put(KEY_KEYPART, randomPartKeyPart);
            store.put("fghij", new HashMap<String, CryptedFile>());

            // The random name and the KEY_KEYPART entry have to be in the store before
            // generateSecondKey is called, since that call receives the whole store.
            byte[] rawKey = Generator.generateSecondKey(context, store);

            if (rawKey == null) {
                throw new IllegalStateException("Could not create key");
            }

            // This random secret, encrypted with the second key under the name stored at "abcde",
            // is the data key that retrieveKey later returns.
            byte[] secretToStore = Generator.generateSecretKeyBytes(32);
            String pathFile = resolvePath((String) store.get("abcde"));
            boolean storeDone = CUtils.encodeBytesToFileNative(rawKey, null, secretToStore, pathFile);

            if (!storeDone) {
                throw new IllegalStateException("Could not create key");
            }

            saveConfig();
        }
    }

    /**
     * Save the config, encrypted with the first key, to both config files.
     */
    public final synchronized void saveConfig() {
        // When writing is disabled this is a no-op, so in-memory changes to the store are not
        // persisted.
        if (writingDisabled) {
            return;
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ObjectOutputStream objectStream = null;
        try {
            objectStream = new ObjectOutputStream(stream);
            objectStream.writeObject(store);
            objectStream.flush();

            byte[] dataToStore = stream.toByteArray();

            // Both files receive the same serialized bytes, so either one can restore the store
            // when the other is corrupted. A failed write or an exception is reported as an
            // IllegalStateException.
            boolean conf1Done = CUtils.encodeBytesToFileNative(Generator.generateFirstKey(context), null, dataToStore, conf1Path);
            boolean conf2Done = CUtils.encodeBytesToFileNative(Generator.generateFirstKey(context), null, dataToStore, conf2Path);

            Arrays.fill(dataToStore, (byte)0);

            if (!conf1Done || !conf2Done) {
                throw new IllegalStateException("Could not save config");
            }

        } catch (Exception e) {
            throw new IllegalStateException("Could not save config", e);
        } finally {
            try {
                if (objectStream != null) {
                    objectStream.close();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    /**
     * Decrypts with an asymetric algorithm. <br />
     * The algorithm used for decryption is derived from the asymetric key.
     *
     * @param dataToDecrypt
     *          the data to decrypt
     * @param key
     *          the asymetric key
     * @return the decrypted data or null if the operation failed
     */
    public byte[] decodeBytesAsymetric(byte[] dataToDecrypt, Key key) {
        try {
            // A null key throws inside the try block and ends in a null return, so callers see
            // null rather than an exception.
            if (key == null) {
                throw new NullPointerException("A key must be provided !");
            }

            return CUtils.decodeBytes("RSA", "ECB", "PKCS1Padding", key, null, dataToDecrypt);

        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Delete an encrypted file and remove its entry from the config.
     *
     * @param fileName
     *          the name of the file
     */
    @SuppressWarnings("unchecked")
    public synchronized void deleteEncryptedFile(String fileName) {
        CryptedFile cryptedFile = getCryptedFile(fileName);
        if (cryptedFile != null) {
            FileUtils.deleteFile(resolvePath(cryptedFile.getRandomName1()));
            FileUtils.deleteFile(resolvePath(cryptedFile.getRandomName2()));
            HashMap<String, CryptedFile> filesHash = (HashMap<String, CryptedFile>) store.get("fghij");
            if (filesHash != null) {
                filesHash.remove(fileName);
            }
        }

        // just to be sure
        saveConfig();
    }

    /**
     * Disable writing. When this method is called, nothing will be written nor
     * changed: reading is still allowed, writing is not.
     */
    public void disableWritting() {
        writingDisabled = true;
    }

    /**
     * Encrypt with an asymetric algorithm. <br />
     * The algorithm used for encryption is derived from the asymetric key.
     *
     * @param dataToEncrypt
     *          the data to encrypt
     * @param key
     *          the asymetric key
     * @return the encrypted data or null if the operation failed
     */
    public byte[] encodeBytesAsymetric(byte[] dataToEncrypt, Key key) {
        try {
            if (key == null) {
                throw new NullPointerException("A key must be provided !");
            }

            return CUtils.encodeBytes("RSA", "ECB", "PKCS1Padding", key, null, dataToEncrypt);

        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * Generate a secret key encoded as bytes. The generation is done automatically.
     *
     * @return the secret key in byte form
     */
    public byte[] generateRandomSecrateKey() {
        return Generator.generateSecretKeyBytes(256);
    }

    /**
     * Check if a file exists and is encrypted. The client should use this method
     * instead of {@link File#exists()}.
     *
     * @param fileName
     *          the name of the file
     * @return true if the named file is encrypted and exists; false if theres no
     *         file associated to that name or if the file is not encrypted
     */
    public boolean hasEncryptedFile(String fileName) {
        CryptedFile cryptedFile = getCryptedFile(fileName);
        if (cryptedFile == null) {
            return false;
        }

        String filePath1 = resolvePath(cryptedFile.getRandomName1());
        String filePath2 = resolvePath(cryptedFile.getRandomName2());

        // The entry counts as present if either copy exists, even when the current one is gone.
        return (FileUtils.exists(filePath1) || FileUtils.exists(filePath2));
    }

    /**
     * Gets whether the component is initialized.
     *
     * @return the value of the initialized flag
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Load an encrypted file as decrypted bytes.
     *
     * @param fileName
     *          the name of the file to read
     * @param readDecrypted
     *          when true, the current copy of the file is not read
     * @return the decrypted data of the current copy, or null if it could not be
     *         read
     */
    public synchronized byte[] loadFile(String fileName, boolean readDecrypted) {
        byte[] firstKey = null;
        try {
            CryptedFile cryptedFile;
            cryptedFile = getCryptedFile(fileName);
            if (cryptedFile == null) {
                return null;
            }

            String filePath;
            if (!readDecrypted) {
                firstKey = retrieveKey();

                // An odd save count makes copy 1 current and an even count makes copy 2 current,
                // matching the order in which saveFile advances the count.
                if (cryptedFile.getSaveCount() % 2 == 1) {
                    filePath = resolvePath(cryptedFile.getRandomName1());
                } else {
                    filePath = resolvePath(cryptedFile.getRandomName2());
                }
                byte[] decodedOutput = CUtils.decodeFileNative(firstKey, null, filePath);

                if (decodedOutput != null && decodedOutput.length > 0) {
                    return decodedOutput;
                }
            }

            // the other copy is decoded, but its data is not returned
            firstKey = retrieveKey();
            if (cryptedFile.getSaveCount() % 2 == 0) {
                filePath = resolvePath(cryptedFile.getRandomName2());
            } else {
                filePath = resolvePath(cryptedFile.getRandomName1());
            }
            CUtils.decodeFileNative(firstKey, null, filePath);

        } catch (Exception e) {
            e.getMessage();
        } finally {
            // we clean the data
            if (firstKey != null) {
                Arrays.fill(firstKey, (byte)0);
            }
        }

        return null;
    }

    /**
     * Reset the application directory. Can be useful when resetting the
     * application.
     */
    public void resetAllFilesDir() {
        // Writing is disabled first so that a later saveConfig or saveFile cannot recreate files
        // in the deleted directory. This instance then stays read-only.
        disableWritting();
        FileUtils.deleteDir(baseDir);
    }

    /**
     * Save a file as bytes. The file will be encrypted. Use this for secrets you
     * don't want to be readable.
     *
     * @param data
     *          the file data as bytes
     * @param fileName
     *          the name of the file
     * @return true if the file was saved; false otherwise
     */
    @SuppressWarnings("unchecked")
    public synchronized boolean saveFile(byte[] data, String fileName) {
        if (writingDisabled) {
            return false;
        }
        byte[] rawKey = null;
        try {
            rawKey = retrieveKey();
            CryptedFile cryptedFile = getCryptedFile(fileName);
            if (cryptedFile == null) {
                cryptedFile = new CryptedFile();
                cryptedFile.setName(fileName);
                HashMap<String, CryptedFile> cryptedFileMap = (HashMap<String, CryptedFile>) store.get("fghij");
                // Without the files map no entry can be recorded, so the save fails before
                // anything is written.
                if(cryptedFileMap == null){
                    return false;
                }
                cryptedFileMap.put(fileName, cryptedFile);
            }

            String newName = Generator.getRandomHexString(FILENAME_LENGTH);

            // Each save writes the new copy under a fresh random name and deletes the old file
            // only after that write succeeds, with the config saved in between, so an interruption
            // still leaves a referenced copy on disk. From an even count both copies are
            // rewritten; from an odd count only copy 2 is. For example, a new entry goes from
            // count 0 to 1 after copy 1 and from 1 to 2 after copy 2.
            if (cryptedFile.getSaveCount() % 2 == 0) {
                if(!CUtils.encodeBytesToFileNative(rawKey, null, data, resolvePath(newName))){
                    cryptedFile.setRandomName1(null);
                    saveConfig();
                    return false;
                }
                FileUtils.deleteFile(resolvePath(cryptedFile.getRandomName1()));
                cryptedFile.setRandomName1(newName);
                cryptedFile.setSaveCount(cryptedFile.getSaveCount()+1);
                saveConfig();
            }

            if (cryptedFile.getSaveCount() == 0 || cryptedFile.getSaveCount() % 2 == 1) {
                newName = Generator.getRandomHexString(FILENAME_LENGTH);
                rawKey = retrieveKey();
                boolean writeDone = CUtils.encodeBytesToFileNative(rawKey, null, data, resolvePath(newName));
                if (writeDone) {
                    FileUtils.deleteFile(resolvePath(cryptedFile.getRandomName2()));
                    cryptedFile.setRandomName2(newName);
                } else {
                    cryptedFile.setRandomName2(null);
                    saveConfig();
                    return false;
                }

                // The count is not advanced when it is still 0.
                if (cryptedFile.getSaveCount() != 0) {
                    cryptedFile.setSaveCount(cryptedFile.getSaveCount()+1);
                }
                saveConfig();
            }

            return true;

        } catch (Exception e) {
            e.getMessage();
        } finally {
            // we clean the data
            if (rawKey != null) {
                Arrays.fill(rawKey, (byte)0);
            }
        }

        return false;
    }

    /**
     * Generate a random initialization vector for encryption to be done in programs.
     */
    public byte[] generateRandomIV() {
        // This gives 16 random bytes, which is 128 bits.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return iv;
    }

    public final byte[] retrieveKey() {
        // The second key exists only long enough to decrypt the key file and is zeroed right
        // after. The caller owns the returned array and must zero it.
        byte[] masterKey = Generator.generateSecondKey(context, store);
        if (masterKey == null) {
            throw new IllegalStateException("Could not retrieve key");
        }
        String filename = resolvePath((String) store.get("abcde"));
        byte[] rawKey = CUtils.decodeFileNative(masterKey, null, filename);
        Arrays.fill(masterKey, (byte)0);

        if (rawKey == null) {
            throw new IllegalStateException("Could not retrieve key");
        }
        return rawKey;
    }

    /**
     * Get the (encrypted) file associated with the provided name.
     *
     * @param fileName
     *          the filename of the file
     * @return the CryptedFile object containing the encrypted file information
     *         or null if no file is associated with this name
     */
    @SuppressWarnings("unchecked")
    public final CryptedFile getCryptedFile(String fileName) {
        // Returns null when the files map is absent or holds no entry for the name.
        HashMap<String, CryptedFile> cryptedFileMap = (HashMap<String, CryptedFile>) store.get("fghij");
        if(cryptedFileMap == null){
            return null;
        }
        return cryptedFileMap.get(fileName);
    }

    /**
     * Loads the native library.
     *
     * @param cont
     *          the application context
     * @return true if the native library is loaded successfully; false otherwise
     */
    public synchronized static boolean loadNativeLibrary(Context cont) {
        if (nativeLoaded == false) {
            try {
                SecuLog.log("will load with System.loadLibrary");
                System.loadLibrary("lgys");
                SecuLog.log("load done");
                // Loading is recorded as done only when va also returns true. After a failure, the
                // next call tries loading again.
                nativeLoaded = va(cont);
            } catch (final UnsatisfiedLinkError e) {
                e.printStackTrace();
                SecuLog.log("unsatisfied link error : " + e.getMessage());
                try {
                    SecuLog.log("will load with System.load : " + cont.getFilesDir().getAbsolutePath() + "/liblgys.so");
                    // This fallback loads the same library from the app's files directory when the
                    // system library path does not have it.
                    System.load(cont.getFilesDir().getAbsolutePath() + "/liblgys.so");
                    nativeLoaded = va(cont);
                } catch (final UnsatisfiedLinkError e2) {
                    e2.printStackTrace();
                    SecuLog.log("unsatisfied link error 2 : " + e2.getMessage());
                }
            }
        }
        return nativeLoaded;
    }

    public static native boolean va(Context context);

    public final String resolvePath(String fileName) {
        // For example, baseDir "/data/app/files" and name "ab12" give "/data/app/files/ab12".
        return baseDir + File.separator + fileName;
    }

}
