/*
 * A STAND-IN for the event web site's page that issues a contest's upload.properties (the settings
 * read by Services > Publish), for trying the program and for tests on this machine only; it is not
 * that site. It encrypts as score.util.Security.decrypt expects: Base64 of salt (16 bytes), IV (12
 * bytes) and the AES-GCM output, with a PBKDF2WithHmacSHA256 key (65536 iterations, 256 bits) of
 * the upload password.
 * Run: java -cp target/score-1.0.0.jar stubs/UploadPropsMaker.java data/<slug> "<contest name>" <slug> <password>
 *        ftp://127.0.0.1:2121/results ftpuser ftppass http://127.0.0.1:8092/results/<slug>.xml httpuser httppass
 * (the contest name and slug must be those shown in the program's title bar).
 */
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class UploadPropsMaker {

	public static String encrypt(String plain, String password) throws GeneralSecurityException {
		byte[] salt = new byte[16];
		byte[] iv = new byte[12];
		SecureRandom random = new SecureRandom();
		random.nextBytes(salt);
		random.nextBytes(iv);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 65536, 256)).getEncoded();
		Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		byte[] sealed = aes.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		byte[] all = new byte[salt.length + iv.length + sealed.length];
		System.arraycopy(salt, 0, all, 0, salt.length);
		System.arraycopy(iv, 0, all, salt.length, iv.length);
		System.arraycopy(sealed, 0, all, salt.length + iv.length, sealed.length);
		return Base64.getEncoder().encodeToString(all);
	}

	/**
	 * Writes folder/upload.properties for the contest; the user names and passwords are encrypted
	 * with password, and the results URLs are the upload URLs.
	 */
	public static File write(File folder, String name, String slug, String password, String ftpUrl, String ftpUser,
			String ftpPass, String httpUrl, String httpUser, String httpPass) throws IOException, GeneralSecurityException {
		Properties p = new Properties();
		p.setProperty("eventsafename", slug);
		p.setProperty("eventname", name);
		p.setProperty("eventid", slug);
		p.setProperty("eventpinv", encrypt("# " + slug + "|" + name + "|" + slug, password));
		p.setProperty("setipadpin", "false");
		p.setProperty("ftpuploadurl", ftpUrl);
		p.setProperty("ftpresultsurl", ftpUrl);
		p.setProperty("ftpuser", encrypt(ftpUser, password));
		p.setProperty("ftppass", encrypt(ftpPass, password));
		p.setProperty("httpuploadurl", httpUrl);
		p.setProperty("httpresultsurl", httpUrl);
		p.setProperty("httpuser", encrypt(httpUser, password));
		p.setProperty("httppass", encrypt(httpPass, password));
		folder.mkdirs();
		File file = new File(folder, "upload.properties");
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, "Upload settings for " + name);
		}
		return file;
	}

	public static void main(String[] a) throws Exception {
		File file = write(new File(a[0]), a[1], a[2], a[3], a[4], a[5], a[6], a[7], a[8], a[9]);
		System.out.println("Wrote " + file);
	}
}
