/*
 * Callback that receives one string response through done.
 */
package common.com.filmboxlive;

public interface StringListener {
    void done(String response);
}
