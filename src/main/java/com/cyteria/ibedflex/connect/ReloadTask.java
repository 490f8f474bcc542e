/*
 * Runnable holding a JSON test payload and a flag; run calls insertTestRecord on the fragment of
 * the given TestResultListener, passing the flag through unchanged as the second argument.
 */
package com.cyteria.ibedflex.connect;

import org.json.JSONObject;

class ReloadTask implements Runnable
{
    final TestResultListener outer;
    final boolean refresh;
    final JSONObject payload;

     ReloadTask( TestResultListener holder, boolean reload, JSONObject json)
    {

        outer = holder;
        refresh = reload;
        payload = json;
    }

    @Override
    public void run(){
        if( this.refresh ){
            this.outer.fragment.insertTestRecord( payload, true );
        }
        else {
            this.outer.fragment.insertTestRecord( payload, false );
        }
    }
}
