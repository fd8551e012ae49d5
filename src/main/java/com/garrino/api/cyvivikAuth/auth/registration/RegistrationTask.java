/*
 * Executes one prepared HTTP registration request on a background thread and reports the outcome
 * to a listener. doInBackground turns the outcome into a WSError, where null means success.
 * onPostExecute then calls onSuccess or onError on the thread AsyncTask delivers results to.
 */
package com.garrino.api.cyvivikAuth.auth.registration;

import android.os.AsyncTask;

import com.garrino.api.cyvivikAuth.R;
import com.garrino.api.cyvivikAuth.auth.model.WSError;
import com.garrino.oss.appLife.AppLife;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponseException;

import java.io.IOException;
import java.net.HttpURLConnection;

public class RegistrationTask extends AsyncTask<HttpRequest, Void, WSError>{




    public interface Listener{
        void onSuccess();
        void onError(WSError error);
    }

    private Listener listener;

    public RegistrationTask(Listener listener){
        this.listener = listener;
    }
    @Override
    protected WSError doInBackground(HttpRequest... params) {
        return sendRegistration(params);
    }

    @Override
    protected void onPostExecute(WSError errors) {
        notifyListener(errors);
    }

    /**
     * Only params[0] is used. A 400 response gives the errorMsg_accountExit message. A null
     * request, any other HTTP error status or any IOException falls through to the generic
     * errorMsg_cannotRegister message.
     */
    protected WSError sendRegistration(HttpRequest... params){

        HttpRequest request = params[0];
        if(request != null){
            try {
                request.execute();
                return null;
            }catch (HttpResponseException htte){
                if( htte.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST ){
                    return new WSError( AppLife.getAppContext().getString(R.string.errorMsg_accountExit));
                }

            }catch (IOException e){
            }
        }
        return new WSError(AppLife.getAppContext().getString(R.string.errorMsg_cannotRegister));
    }


    /**
     * The listener is required. A null listener would throw here on the result thread.
     */
    protected void notifyListener(WSError error){
        if (error == null){
            listener.onSuccess();
        } else {
            listener.onError( error);
        }
    }
}
