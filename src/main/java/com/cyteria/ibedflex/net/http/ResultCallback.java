package com.cyteria.ibedflex.net.http;

// La aplicación es un cliente HTTP que únicamente envía peticiones en formato JSON y obtiene una respuesta que también viene en formato JSON.

// Este callback retorna una respuesta exitosa de un request en una String en formato JSON y el endpoint para identificar al request en cuestión.
// También se pueden notificar resultados negativos del request.

// Este callback es implementado por la clase que inicializa el request.

public interface ResultCallback {

    // Respuesta exitosa al request (code:200).
    void onSuccess(String result, String endpoint);

    // Respuesta fallida debido un error de la aplicación, no de conexión.
    void onError(String endpoint);

    // Respuesta fallida debido un error por parte del cliente en el request (code: 300-499)
    void onClientError(String endpoint);

    // Respuesta fallida debido al error en la conexión con el servidor. (code: 500 o mayor).
    void onServerError(String endpoint);

    // Respuesta fallida debido a la falta de conexion a internet
    void onNoNetwork(String endpoint);

}
