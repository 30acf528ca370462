/*
 * Runs a TCP client on an AsyncTask thread. doInBackground connects to Globals.serverHost and
 * serverPort, then reads UTF-8 text and hands each complete newline-terminated line to
 * Globals.onRead on the UI thread. Globals.onOpen is called directly on the background thread,
 * while onRead and onClose are posted to the UI thread. When the stream ends or any exception
 * occurs, the streams are closed and Globals.onClose(0, "") is posted. send writes from whatever
 * thread calls it.
 */
package com.evlebex.lakelegendsfree;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class LLSocket extends AsyncTask <Void, byte[], Boolean> {
	
	public Socket nsocket;
	InputStream nis;
	OutputStream nos;

	protected void onPreExecute() {
		
	}
	
	/**
	 * Posted through runOnUiThread, so lines reach Globals.onRead in arrival order on the UI
	 * thread.
	 */
	public void callRead(final String msg) {
		Globals.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Globals.onRead(msg);
            }
        });
		
	}

	@Override
	protected Boolean doInBackground(Void... params) { // This runs on a different thread
	    boolean success = false;
	    try {
	        SocketAddress sockaddr = new InetSocketAddress(Globals.serverHost, Globals.serverPort);              
            nsocket = new Socket();
            nsocket.connect(sockaddr, 5000);//5 second timeout
	        
	        if (nsocket.isConnected()) {
	        	// Turns off Nagle's algorithm so small command writes go out at once instead of
	        	// being batched.
	        	nsocket.setTcpNoDelay(true);
	        	nis = nsocket.getInputStream();
                nos = nsocket.getOutputStream();
                
                Globals.onOpen();
                
                InputStreamReader reader = new InputStreamReader(nis, "UTF-8");
                char[] buffer = new char[4096];
                int read = 0;
                String rest = "";
                while ((read = reader.read(buffer, 0, buffer.length)) != -1){
                	// Decoded as UTF-8. A line that spans two reads waits in rest for its end.
                	String s = rest + new String(buffer, 0, read);
                	
                	// one message per line; the last piece is the unfinished line, often ""
                	String[] msgs = s.split("\n", -1);

                	// With rest "x" and a read of "a\nb\nc", the split gives "xa", "b" and "c";
                	// "xa" and "b" are delivered and "c" waits.
                	for (int i = 0; i < msgs.length - 1; i++) {
                		callRead(msgs[i]);
                	}
                	rest = msgs[msgs.length - 1];
                	
                }
                // Reached only when the server closes the stream; any exception skips it and the
                // task returns false.
                success = true;
                
	        }
	        
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    finally {
	    	try {
	    		nis.close();
	    		nos.close();
		        nsocket.close();
		    }
		    catch (IOException e) {
		        e.printStackTrace();
		    }
		    catch (Exception e) {
		        e.printStackTrace();
			}
	    }
	    
	    // Runs after a failed connect as well, so onClose is the single notice that the session
	    // ended.
	    Globals.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	Globals.onClose(0, "");
            }
        });
	    return success;
	}
	
	/**
	 * Every exception is swallowed, including the null socket before the task connects, so a
	 * failed write sends nothing and reports nothing.
	 */
	public void send(String data) {
		try {
		    if (nsocket.isConnected()) {
		        // String.getBytes uses the platform default charset, which on Android is UTF-8.
		        nos.write(data.getBytes());
		        nos.flush();
		    }
		} catch (Exception e) {}
	}
	
}
