/*
 * Pulls the URLs out of a given text through LinkExtractor and checks whether URLs respond.
 * loadItems stores the URLs with a status array at the same indexes, each status starting as
 * unchecked. checkUrl is static and works on any single URL, independent of the loaded items.
 */
package de.dordedor.inxmail;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Vector;

public class UrlChecker {
    public final static int STATUS_UNCHECKED=0;
    public final static int STATUS_FAILED=-1;
    public final static int STATUS_OK=1;
    
    private int[] statuses;
    private Vector items;
    private String url;
    
    
    public UrlChecker(String url){
        this.url=url;
    }
    
    public Vector loadItems(){
        this.items=new LinkExtractor(this.url).extractUrlsFromText();
        // statuses[i] belongs to items.elementAt(i), so both must keep the same order and length.
        this.statuses=new int[this.items.size()];
        for(int i=0, l=items.size(); i<l; i++){
            String keyUrl = (String)items.elementAt(i);
            this.statuses[i]=STATUS_UNCHECKED;
        }
        return items;
    }
    
    /**
     * For HTTP connections only response code 200 counts as OK. Other connections are tested with
     * connect(): a refused connection or an unknown host fails, while any other IOException from
     * connect counts as OK. Malformed URLs and IO errors while opening fail.
     */
    public static int checkUrl(String url){
        try {
            URL u = new URL(url);
            URLConnection connection = u.openConnection(); 
            if(Class.forName("java.net.HttpURLConnection").isInstance(connection)){
                if(((HttpURLConnection)connection).getResponseCode() != 200) 
                    return STATUS_FAILED;
            } else {
                try{
                    connection.connect();
                } catch (ConnectException ce) {
                    return STATUS_FAILED;
                } catch (UnknownHostException uhe) {
                    return STATUS_FAILED;
                } catch (IOException ce) {
                    return STATUS_OK;
                }
            }
            return STATUS_OK;
        } catch (ClassNotFoundException e){
            return STATUS_FAILED;
        } catch (MalformedURLException e){
            return STATUS_FAILED;
        } catch (IOException e){
            return STATUS_FAILED;
        }  
    }
}
