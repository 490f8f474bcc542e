/*
 * Holds one bed's server record as twelve strings and carries it between screens as a Parcelable.
 * The JSON constructor feeds the main constructor, and the Parcel constructor reads the twelve
 * values back in the order writeToParcel writes them. Equality rests on the id, or on the MAC when
 * the id is empty. Many getters and setters are extra names for the same few fields.
 */
package com.cyteria.ibedflex.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A bed (iMatt) of the user, as the server lists it (getimattsuser). The JSON keys are the ones the
 * app sends when it creates or edits a bed, so a bed round-trips: idImatts, nombre, nro_serie,
 * coord_x/coord_y (cord_x/cord_y on edit), modo_funcionamiento, anchura_colchon, and the profiles
 * on each side idPerfilIzq, nombrePerfilIzq, idPerfilDer, nombrePerfilDer.
 * The mode is "1" one person on both sides, "2" left only, "3" right only, "4" two persons,
 * "5" single bed. Callers know the fields under several names; those accessors hand on.
 */
public class Imatt implements Parcelable {

    /**
     * All fields stay strings and nothing here parses or checks them, so a value may be empty or,
     * through the main or Parcel constructor, null.
     */
    private String id, name, macAddress, coordX, coordY, mode, model;
    /**
     * The JSON constructor always sets extra to ""; only the main and Parcel constructors give it
     * another value.
     */
    private String leftProfileId, leftProfileName, rightProfileId, rightProfileName, extra;

    /** (id, name, serial/MAC, x, y, mode, width, left profile id, left name, right id, right name, spare) */
    public Imatt(String id, String name, String macAddress, String coordX, String coordY, String mode,
                 String model, String leftProfileId, String leftProfileName, String rightProfileId,
                 String rightProfileName, String extra) {
        this.id = id;
        this.name = name;
        this.macAddress = macAddress;
        this.coordX = coordX;
        this.coordY = coordY;
        this.mode = mode;
        this.model = model;
        this.leftProfileId = leftProfileId;
        this.leftProfileName = leftProfileName;
        this.rightProfileId = rightProfileId;
        this.rightProfileName = rightProfileName;
        this.extra = extra;
    }

    /** One element of the getimattsuser reply; a missing key gives "". */
    public Imatt(JSONObject json) {
        // optString(key, fallback) returns the fallback only when the key is absent, so coord_x
        // wins over cord_x, and when both are missing the value is "". Example: {"cord_x":"5"}
        // gives coordX "5".
        this(json.optString("idImatts"), json.optString("nombre"), json.optString("nro_serie"),
                json.optString("coord_x", json.optString("cord_x")),
                json.optString("coord_y", json.optString("cord_y")),
                json.optString("modo_funcionamiento"), json.optString("anchura_colchon"),
                json.optString("idPerfilIzq"), json.optString("nombrePerfilIzq"),
                json.optString("idPerfilDer"), json.optString("nombrePerfilDer"), "");
    }

    protected Imatt(Parcel in) {
        // The twelve reads must follow the field order of writeToParcel exactly; reordering either
        // side shifts every later value into the wrong field.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString());
    }

    public static final Creator<Imatt> CREATOR = new Creator<Imatt>() {
        @Override
        public Imatt createFromParcel(Parcel in) {
            return new Imatt(in);
        }

        @Override
        public Imatt[] newArray(int size) {
            return new Imatt[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in constructor parameter order, which the Parcel constructor relies on; a null
        // field is written as a null string and read back as null.
        for (String s : new String[]{id, name, macAddress, coordX, coordY, mode, model, leftProfileId,
                leftProfileName, rightProfileId, rightProfileName, extra}) {
            dest.writeString(s);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Same bed: same id (or, without ids, same MAC). */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Imatt)) return false;
        Imatt other = (Imatt) o;
        // A non-empty id decides alone, so two objects with the same id but different MACs are
        // equal.
        if (id != null && !id.isEmpty()) return id.equals(other.id);
        // Without an id, equal MACs decide. A null MAC is never equal to another object, so two
        // beds with no id and no MAC match only when they are the same instance.
        return macAddress != null && macAddress.equals(other.macAddress);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals uses for this object: the id when it is non-empty,
        // else the MAC, with 0 for a null MAC.
        return id != null && !id.isEmpty() ? id.hashCode() : (macAddress == null ? 0 : macAddress.hashCode());
    }

    // id
    public String getId() { return id; }
    public String getIdImatts() { return id; }
    public String getImattId() { return id; }
    public String getBedId() { return id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    // serial number = MAC (12 hex characters)
    public String getMacAddress() { return macAddress; }
    public String getMac() { return macAddress; }

    public String getCoordX() { return coordX; }
    public String getCoordY() { return coordY; }

    // operating mode "1".."5"
    public String getMode() { return mode; }
    public void setMode(String mode) { this.mode = mode; }
    /**
     * getType, getBedType, getModelCode, getBedMode and getPersonMode all return the mode field,
     * the same value as getMode.
     */
    public String getType() { return mode; }
    public String getBedType() { return mode; }
    public String getModelCode() { return mode; }
    public String getBedMode() { return mode; }
    public String getPersonMode() { return mode; }

    /** Mattress width in cm ("90", "120", ...). */
    public String getModel() { return model; }

    public String getLeftProfileId() { return leftProfileId; }
    public void setLeftProfileId(String leftProfileId) { this.leftProfileId = leftProfileId; }
    public String getLeftProfileName() { return leftProfileName; }
    public void setLeftProfileName(String leftProfileName) { this.leftProfileName = leftProfileName; }
    public void setLeftName(String leftProfileName) { setLeftProfileName(leftProfileName); }

    public String getRightProfileId() { return rightProfileId; }
    public void setRightProfileId(String rightProfileId) { this.rightProfileId = rightProfileId; }
    public String getRightProfileName() { return rightProfileName; }
    public void setRightProfileName(String rightProfileName) { this.rightProfileName = rightProfileName; }
}
