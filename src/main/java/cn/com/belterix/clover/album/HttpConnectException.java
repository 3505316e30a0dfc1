/*
 * Checked exception raised when an HTTP request fails; the RSS and tweet api classes wrap the
 * underlying HttpException in it through the cause-only constructor.
 */
package cn.com.belterix.clover.album;

/**
 * http连接异常
 */
public class HttpConnectException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpConnectException() {
        super();
    }

    public HttpConnectException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpConnectException(String detailMessage) {
        super(detailMessage);
    }

    public HttpConnectException(Throwable throwable) {
        super(throwable);
    }
    
    
}
