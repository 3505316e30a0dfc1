package cn.com.belterix.chat;

/**
 * Screen callback that reloads its chat list when asked to.
 */
public interface ChatView {
    public void reloadList();

}
