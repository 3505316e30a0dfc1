/*
 * Checked exception that the class and course API implementations throw when a request fails; they
 * wrap the HttpException as its cause or pass only its message.
 */
package cn.com.belterix.clover.album;

public class AlbumConnectException extends Exception {
    private static final long serialVersionUID = 1L;

    public AlbumConnectException() {
        super();
    }

    public AlbumConnectException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public AlbumConnectException(String detailMessage) {
        super(detailMessage);
    }

    public AlbumConnectException(Throwable throwable) {
        super(throwable);
    }

}
