/*
 * Value holder for a session record parsed from a JSON object. It holds dates, profile and user
 * ids, scores, notes and lifestyle flags such as sport, alcohol and coffee, all as strings, plus a
 * list of Movement objects. The JSON constructor never fills the movements; callers attach them
 * with setMovements after building the session. Several lifestyle fields have setters so they can
 * be edited after parsing.
 */
package com.cyteria.ibedflex.entities;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase Session, se construye a partir de un objeto JSON
 *
 */
public class Session {
    String entryDate, startDate, endDate, profileId, imattId, sqr, bed, userNote, userId, sessionId, dreams, notes, sport, alcohol, coffee, eveningMeal, stressfulDay, poorRest, total;
    /**
     * Stays null until setMovements is called, and getMovements returns this same list, so changes
     * made through it affect the session.
     */
    ArrayList<Movement> movements;

    public Session() {
    }

    public Session(JSONObject session) {
        // Keys are read in order and the first missing one stops parsing. Because "fechaEntrada"
        // is read last, any earlier missing key leaves entryDate null.
        try {
            sessionId = session.getString("idSesiones");
            startDate = session.getString("fechaInicio");
            endDate = session.getString("fechaFin");
            profileId = session.getString("idPerfil");
            imattId = session.getString("idImatt");
            sqr = session.getString("sqr");
            bed = session.getString("lecho");
            userNote = session.getString("notaUsuario");
            userId = session.getString("idUsuario");
            // Movements are never read from the JSON; this assignment makes the empty state
            // explicit.
            movements = null;
            dreams = session.getString("suenios");
            notes = session.getString("notas");
            sport = session.getString("deporte");
            alcohol = session.getString("alcohol");
            coffee = session.getString("cafe");
            eveningMeal = session.getString("cena_tarde");
            stressfulDay = session.getString("dia_estres");
            poorRest = session.getString("poco_descanso");
            total = session.getString("total");
            entryDate = session.getString("fechaEntrada");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    public String getAlcohol() {
        return alcohol;
    }

    public void setAlcohol(String alcohol) {
        this.alcohol = alcohol;
    }

    /**
     * Stores the caller's list reference as is, without copying it.
     */
    public void setMovements(ArrayList<Movement> movements) {
        this.movements = movements;
    }

    public String getCoffee() {
        return coffee;
    }

    public void setCoffee(String coffee) {
        this.coffee = coffee;
    }

    public String getEveningMeal() {
        return eveningMeal;
    }

    public void setEveningMeal(String eveningMeal) {
        this.eveningMeal = eveningMeal;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public String getStressfulDay() {
        return stressfulDay;
    }

    public void setStressfulDay(String stressfulDay) {
        this.stressfulDay = stressfulDay;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getBed() {
        return bed;
    }

    public ArrayList<Movement> getMovements() {
        return movements;
    }

    public String getSqr() {
        return sqr;
    }

    public String getTotal() {
        return total;
    }


    /**
     * total is not printed. The movement list is printed through its own toString, which calls
     * Movement.toString for each element, or shows null when no list has been set.
     */
    public String toString() {
        return "Sesion{" +
                "idSesion='" + sessionId + '\'' +
                ", fechaEntrada='" + entryDate + '\'' +
                ", fechaInicio='" + startDate + '\'' +
                ", fechaFin='" + endDate + '\'' +
                ", idPerfil='" + profileId + '\'' +
                ", idImatt='" + imattId + '\'' +
                ", sqr='" + sqr + '\'' +
                ", lecho='" + bed + '\'' +
                ", notaUser='" + userNote + '\'' +
                ", idUsuario='" + userId + '\'' +
                ", movimientos=" + movements +
                ", suenios='" + dreams + '\'' +
                ", notas='" + notes + '\'' +
                ", deporte='" + sport + '\'' +
                ", alcohol='" + alcohol + '\'' +
                ", cafe='" + coffee + '\'' +
                ", cena_tarde='" + eveningMeal + '\'' +
                ", dia_estres='" + stressfulDay + '\'' +
                ", poco_descanso='" + poorRest + '\'' +
                '}';
    }
}
