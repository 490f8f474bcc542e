/*
 * Value holder for one movement record parsed from a JSON object with Spanish keys: an id, a date,
 * twelve pressure strings, a session id and a movement type. The JSON constructor reads the keys
 * in order and stops at the first one that fails, which leaves that field and all later ones null.
 * The no-argument constructor leaves every field null.
 */
package com.cyteria.ibedflex.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase Movement, se construye a partir de un objeto JSON
 *
 */

public class Movement {
    /**
     * Values are kept as the strings received; tube1 to tube12 come from the keys presion1 to
     * presion12.
     */
    String movementId, date, tube1, tube2, tube3, tube4, tube5, tube6, tube7, tube8, tube9, tube10, tube11, tube12, sessionId, movementType;

    public Movement() {
    }

    public Movement(JSONObject movement) {
        try {
            movementId = movement.getString("idMovimientos");
            date = movement.getString("fecha");
            tube1 = movement.getString("presion1");
            tube2 = movement.getString("presion2");
            tube3 = movement.getString("presion3");
            tube4 = movement.getString("presion4");
            tube5 = movement.getString("presion5");
            tube6 = movement.getString("presion6");
            tube7 = movement.getString("presion7");
            tube8 = movement.getString("presion8");
            tube9 = movement.getString("presion9");
            tube10 = movement.getString("presion10");
            tube11 = movement.getString("presion11");
            tube12 = movement.getString("presion12");
            sessionId = movement.getString("idSesion");
            movementType = movement.getString("tipoMovimiento");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    public String getDate() {
        return date;
    }

    public String getMovementType() {
        return movementType;
    }

    /**
     * movementType is not included in this text.
     */
    public String toString() {
        return "{idMov='" + movementId + '\'' +
                ", fecha='" + date + '\'' +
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
                ", idSesion='" + sessionId + '\'' +
                '}';
    }
}
