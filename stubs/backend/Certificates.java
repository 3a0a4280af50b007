// Part of the cloud backend stand-in: the certificate list the app fetches at start (camhost.<env>.certs.json and its
// .sig, read by app/certificates/CertificateRepositoryImpl), holding a self-signed certificate of this server.
// The list and each certificate are signed SHA256withRSA with a key pair made at start.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;

final class Certificates {
    final KeyPair keys;
    /** {"files": [{"<name>": {"data": base64(PEM), "sig": base64(signature of the PEM)}}]} */
    final byte[] json;
    /** base64 of the signature of json */
    final byte[] signature;

    Certificates() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(selfSigned())
                + "\n-----END CERTIFICATE-----\n";
        byte[] pemBytes = pem.getBytes(StandardCharsets.US_ASCII);
        JsonObject entry = Backend.obj("data", base64(pemBytes), "sig", base64(sign(pemBytes)));
        JsonArray files = new JsonArray();
        files.add(Backend.obj("camhost.pem", entry));
        json = Backend.obj("files", files).toString().getBytes(StandardCharsets.UTF_8);
        signature = base64(sign(json)).getBytes(StandardCharsets.US_ASCII);
    }

    private byte[] sign(byte[] data) throws GeneralSecurityException {
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data);
        return signer.sign();
    }

    /** An X.509 v3 certificate for CN=127.0.0.1, valid for ten years, in DER. */
    private byte[] selfSigned() throws GeneralSecurityException {
        byte[] algorithm = der(0x30, oid(42, 134, 72, 134, 247, 13, 1, 1, 11), new byte[] {5, 0});
        byte[] name = der(0x30, der(0x31, der(0x30, oid(85, 4, 3), der(0x0c, "127.0.0.1".getBytes(StandardCharsets.UTF_8)))));
        long now = System.currentTimeMillis();
        byte[] validity = der(0x30, time(now - 86_400_000L), time(now + 3650 * 86_400_000L));
        byte[] tbs = der(0x30, der(0xa0, der(2, new byte[] {2})), der(2, BigInteger.valueOf(now).toByteArray()),
                algorithm, name, validity, name, keys.getPublic().getEncoded());
        return der(0x30, tbs, algorithm, der(3, new byte[] {0}, sign(tbs)));
    }

    private static byte[] time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, format.format(new Date(millis)).getBytes(StandardCharsets.US_ASCII));
    }

    /** An object identifier from its already encoded content bytes. */
    private static byte[] oid(int... content) {
        byte[] bytes = new byte[content.length];
        for (int i = 0; i < content.length; i++) bytes[i] = (byte) content[i];
        return der(6, bytes);
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) content.writeBytes(part);
        int length = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 128) {
            out.write(length);
        } else {
            byte[] size = BigInteger.valueOf(length).toByteArray();
            int skip = size[0] == 0 ? 1 : 0;
            out.write(0x80 | (size.length - skip));
            out.write(size, skip, size.length - skip);
        }
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
