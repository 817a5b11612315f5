/*
 * Static helpers for Java serialization to bytes and files, hex HMAC digests, great-circle
 * distances, feet/meter conversion, and intent signing. signIntent and verifyIntentHmac form a
 * pair: both load Config for the stored secret; signing adds a random UUID and its HMAC as extras,
 * and verification recomputes the HMAC from those extras. The I/O helpers print stack traces and
 * return null instead of throwing, and hmacHex returns an empty string on error.
 */
package com.nortafen.geofencing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nortafen.geofencing.locations.IMLocation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Util: Grab-bag of useful utilities and helper methods
 * for distance, intent signing, and serialization.
 */

public final class Util {

    /**
     * Private constructor prevents instances; all members are static.
     */
    private Util() {
    }

    /**
     * Returns null when the bytes cannot be read or name an unknown class.
     */
    public static Object deserializeObject(byte[] b) {
        Object object = null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            object = in.readObject();
            in.close();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns null on a read failure, and also when closing fails even after a successful read.
     */
    public static Object readObjectFromFile(File file) {
        FileInputStream reader = null;
        ObjectInputStream in = null;
        Object object = null;
        try {
            reader = new FileInputStream(file);
            in = new ObjectInputStream(reader);
            object = in.readObject();

        } catch (IOException | ClassNotFoundException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();

        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                // The raw stream is closed separately in case the object stream was never created.
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                object = null;
            }
        }
        return object;
    }

    /**
     * Computes an HMAC with the named algorithm, keyed by the third argument, and returns it as
     * lowercase hex; HmacSHA1 yields 20 bytes, so 40 characters.
     */
    public static String hmacHex(String HMAC_SHA_TYPE, String message, String type) {
        try {
            Mac mac = Mac.getInstance(HMAC_SHA_TYPE);
            SecretKeySpec secret = new SecretKeySpec(type.getBytes(), HMAC_SHA_TYPE);
            mac.init(secret);
            byte[] digest;
            // A null message is signed as the literal text "null" rather than failing.
            if (message == null) {
                digest = mac.doFinal("null".getBytes());
            } else {
                digest = mac.doFinal(message.getBytes());
            }
            StringBuilder sb = new StringBuilder(digest.length * 2);
            String s;
            for (byte d : digest) {
                // Masking with 0xFF stops sign extension: byte -1 becomes 255, giving "ff" instead
                // of "ffffffff".
                s = Integer.toHexString(d & 0xFF);
                // Single hex digits are zero-padded so each byte takes two characters, e.g. 0x0A
                // becomes "0a".
                if (s.length() == 1) {
                    sb.append('0');
                }
                sb.append(s);
            }
            return sb.toString();
        } catch (Exception ex) {
            Log.e("inmarket.goefencing", "Exception [" + ex.getMessage() + "]", ex);
        }
        return "";
    }

    /**
     * Distance in meters from the user position of l1 to the location of l2.
     */
    public static double distanceBetween(IMLocation l1, IMLocation l2) {
        // Haversine formula with the earth's radius in miles, converted to meters at 1609 per
        // mile; one degree of latitude gives about 69.09 miles, roughly 111,170 m.
        double earthRadius = 3958.75;
        // Measures from l1's device position to l2's target coordinates, not its device position.
        double dLat = Math.toRadians(l2.getLatitude() - l1.getUserLatitude());
        double dLng = Math.toRadians(l2.getLongitude() - l1.getUserLongitude());
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(l1.getUserLatitude())) * Math.cos(Math.toRadians(l2.getLatitude()));
        // a is the haversine term between 0 and 1; c is the central angle in radians.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c; // In miles
        double meters = dist * 1609;

        return meters;
    }

    public static double metersToFeet(double meters) {
        return meters / 0.3048;
    }

    public static void writeObjectToFile(File file, Serializable obj) {
        FileOutputStream out = null;
        ObjectOutputStream objectOut = null;
        try {
            out = new FileOutputStream(file);
            objectOut = new ObjectOutputStream(out);
            objectOut.writeObject(obj);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {
                if (objectOut != null) {
                    objectOut.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static double feetToMeters(double feet) {
        return feet * 0.3048;
    }

    /**
     * Same haversine calculation as distanceBetween, but between the device positions of both
     * locations, so it suits movement between two fixes.
     */
    public static double distanceBetweenUserLocations(IMLocation l1, IMLocation l2) {
        double earthRadius = 3958.75;
        double dLat = Math.toRadians(l2.getUserLatitude() - l1.getUserLatitude());
        double dLng = Math.toRadians(l2.getUserLongitude() - l1.getUserLongitude());
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(l1.getUserLatitude())) * Math.cos(Math.toRadians(l2.getUserLatitude()));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c; // In miles
        double meters = dist * 1609;

        return meters;
    }

    /**
     * Signs an intent with the geofencing notification secret.
     * Signing works by adding a random uuid and its HMAC as extras,
     * which can be checked with verifyIntentHmac.
     *
     * @param context
     * @param intent  The intent to sign.
     */
    public static void signIntent(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        // Config is loaded on each call, so a secret created on first use is already stored before
        // it is used to sign.
        Config config = Config.load(appContext);
        // A fresh UUID per intent means each signed intent carries a different token.
        String uuid = UUID.randomUUID().toString();
        String hmac = Util.hmacHex("HmacSHA1", uuid, config.notificationSecret);
        intent.putExtra("inmarket.geofence.uuid", uuid);
        intent.putExtra("inmarket.geofence.hmac", hmac);
    }

    /**
     * Returns true only when the hmac extra matches the one recomputed with the current secret; a
     * missing hmac extra compares as null and fails, and intents signed before the secret changed
     * no longer verify.
     */
    public static boolean verifyIntentHmac(Context context, Intent intent) {
        String uuid = intent.getStringExtra("inmarket.geofence.uuid");
        String hmac = intent.getStringExtra("inmarket.geofence.hmac");
        Context appContext = context.getApplicationContext();
        Config config = Config.load(appContext);
        String expected = Util.hmacHex("HmacSHA1", uuid, config.notificationSecret);
        return expected.equals(hmac);
    }

}
