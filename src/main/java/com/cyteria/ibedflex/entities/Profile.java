/*
 * Serializable value holder for a profile record parsed from a JSON object. It holds an id, name,
 * description, date, pressures string, ergonomic function, sex, weight, height, twelve tube
 * values, a current-profile id and a position. Several getters are alternate names over the same
 * fields. Equality and hashing use only the id and the date, so collections match profiles by
 * those two values.
 */
package com.cyteria.ibedflex.entities;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Clase Profile, se construye a partir de un objeto JSON
 *
 */
public class Profile implements Serializable {
    /**
     * Every value is stored as the string received from the JSON.
     */
    String profileId, name, date, description, ergonomicFunction, tube1, tube2, tube3, tube4, tube5, tube6, tube7, tube8, tube9, tube10, tube11, tube12, currentProfileId, pressures, sex, weight, height;
    /** Sleeping position ("posicion", e.g. "Manual"); "" when the server sends none. */
    String position;

    public Profile(JSONObject profile) {
        // optString is read outside the try block, so position is set even when a later required
        // key is missing.
        position = profile.optString("posicion");
        // Keys are read in this order, and any exception stops the sequence silently. For example,
        // without "descripcion" the description, date, pressures and everything after them stay
        // null.
        try {
            profileId = profile.getString("idPerfiles");
            name = profile.getString("nombre");
            description = profile.getString("descripcion");
            date = profile.getString("fecha");
            pressures = profile.getString("presiones");
            ergonomicFunction = profile.getString("funcion_ergonomica");
            sex = profile.getString("sexo");
            weight = profile.getString("peso");
            height = profile.getString("altura");
            tube1 = profile.getString("tubo1");
            tube2 = profile.getString("tubo2");
            tube3 = profile.getString("tubo3");
            tube4 = profile.getString("tubo4");
            tube5 = profile.getString("tubo5");
            tube6 = profile.getString("tubo6");
            tube7 = profile.getString("tubo7");
            tube8 = profile.getString("tubo8");
            tube9 = profile.getString("tubo9");
            tube10 = profile.getString("tubo10");
            tube11 = profile.getString("tubo11");
            tube12 = profile.getString("tubo12");
            currentProfileId = profile.getString("idPerfilActual");
        } catch (Exception ignored) {
        }
    }

    public String getPosition() {
        return position;
    }

    /** Same as getId(). */
    public String getProfileId() {
        return getId();
    }

    /** The mode is the ergonomic function: "0" auto, "1" FE, "2" manual. */
    public String getMode() {
        return getErgonomicFunction();
    }

    /**
     * Writes the same field that getErgonomicFunction returns.
     */
    public void setMode(String mode) {
        setErgonomicFunction(mode);
    }

    /** The pressures string, one digit per tube. */
    public String getTubes() {
        return getPressures();
    }

    /**
     * Returns the same pressures string as getTubes and getPressures.
     */
    public String getSides() {
        return getPressures();
    }

    public String getHeight() {
        return height;
    }

    public void setErgonomicFunction(String ergonomicFunction) {
        this.ergonomicFunction = ergonomicFunction;
    }

    public String getDate() {
        return date;
    }

    public String getErgonomicFunction() {
        return ergonomicFunction;
    }

    public String getId() {
        return profileId;
    }

    public String getName() {
        return name;
    }

    public String getPressures() {
        return pressures;
    }

    public String getWeight() {
        return weight;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Identity is profileId plus date, so the same id with a different date is a different
     * profile. A null profileId or date (e.g. "idPerfiles" was missing) equals only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Profile that = (Profile) o;

        if (!java.util.Objects.equals(profileId, that.profileId)) return false;
        return java.util.Objects.equals(date, that.date);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal profiles hash alike; a null
        // field contributes 0.
        int result = java.util.Objects.hashCode(profileId);
        result = 31 * result + java.util.Objects.hashCode(date);
        return result;
    }


    /**
     * Prints pressures under the label perfil and leaves out weight, height and position.
     */
    public String toString() {
        return "Perfil{" +
                "idPerfiles='" + profileId + '\'' +
                ", perfil='" + pressures + '\'' +
                ", fecha='" + date + '\'' +
                ", nombre='" + name + '\'' +
                ", descripcion='" + description + '\'' +
                ", funcion_ergonomica='" + ergonomicFunction + '\'' +
                ", tubo1='" + tube1 + '\'' +
                ", tubo2='" + tube2 + '\'' +
                ", tubo3='" + tube3 + '\'' +
                ", tubo4='" + tube4 + '\'' +
                ", tubo5='" + tube5 + '\'' +
                ", tubo6='" + tube6 + '\'' +
                ", tubo7='" + tube7 + '\'' +
                ", tubo8='" + tube8 + '\'' +
                ", tubo9='" + tube9 + '\'' +
                ", tubo10='" + tube10 + '\'' +
                ", tubo11='" + tube11 + '\'' +
                ", tubo12='" + tube12 + '\'' +
                ", idPerfilActual='" + currentProfileId + '\'' +
                ", sexo='" + sex + '\'' +
                '}';
    }
}
