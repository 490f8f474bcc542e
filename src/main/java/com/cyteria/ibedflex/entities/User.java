/*
 * Holds a user's numeric id, username and password, and persists one such user in the app
 * preferences. save serializes the user with Java object serialization, Base64-encodes the bytes
 * and stores them under "ibed_user"; load reverses these steps. Saving a non-null user also sets
 * "new_installation" to false. Saving null stores a null string under the key.
 */
package com.cyteria.ibedflex.entities;

import android.content.Context;
import android.util.Base64;

import com.cyteria.ibedflex.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class User implements Serializable {

    int id;
    String username, password;

    public User(int id, String username, String password) {
        this.id = id;
        this.username = username;
        this.password = password;
    }

    /**
     * Returns null when nothing is stored under the key, or when decoding or reading fails.
     */
    public static User load(Context context) {
        User user = null;
        try {
            String stringUser = AppUtils.getPreference("ibed_user", null, context);
            if (stringUser != null) {
                // Flag 0 is Base64's default mode; it matches the flag used in save, so the two
                // must change together.
                byte[] bytesUser = Base64.decode(stringUser, 0);
                user = deserialize(bytesUser);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return user;
    }

    public static User deserialize(byte[] b) {
        User user;
        try {
            ObjectInputStream o = new ObjectInputStream(new ByteArrayInputStream(b));
            // If the stored object is not a User, the cast throws, and the catch turns that into a
            // null result.
            user = (User) o.readObject();
            o.close();
        } catch (Exception e) {
            return null;
        }
        return user;
    }

    public static void save(User user, Context context) {
        if (user == null) {
            AppUtils.setPreference("ibed_user", (String) null, context);
        } else {
            byte[] bytesUser = user.serialize();

            String stringUser = new String(Base64.encode(bytesUser, 0));
            AppUtils.setPreference("ibed_user", stringUser, context);
            AppUtils.setPreference("new_installation", false, context);
        }
    }

    public int getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Writes this whole object to a fresh in-memory stream and returns the bytes; if writing fails
     * it prints the trace and returns null.
     */
    public byte[] serialize() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try {
            ObjectOutput oo = new ObjectOutputStream(o);
            oo.writeObject(this);
            oo.close();
            return o.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String toString() {
        return "User{" +
                "idUser=" + id +
                ", user='" + username + '\'' +
                ", pass='" + password + '\'' +
                '}';
    }
}
