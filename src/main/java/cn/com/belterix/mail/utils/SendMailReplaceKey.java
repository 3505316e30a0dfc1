/*
 * Holds HTML templates for the quoted part of a reply and of a forwarded mail, each with brace
 * tokens such as {message}. Callers replace those tokens with real values before use.
 */
package cn.com.belterix.mail.utils;

public class SendMailReplaceKey {
    /**
     * Public and not final, so any code can reassign this template. It contains the {sendDate},
     * {senderName} and {message} tokens as literal text.
     */
    public static String Reply_WebMessage = "<br><br>在 {sendDate}，{senderName}写道："+
"<br>"+
"<blockquote id=\"isReplyContent\" style=\"padding-left: 1ex; margin: 0px 0px 0px 0.8ex; border-left-color: rgb(204, 204, 204); border-left-width: 1px; border-left-style: solid;\">"+
"{message}"+
"</blockquote>"+
"<br><br>";

    /**
     * These constants match the tokens inside the templates exactly, so they can serve as the
     * search strings when replacing values.
     */
    public static final String message = "{message}";
    public static final String sendDate = "{sendDate}";
    public static final String senderName = "{senderName}";

    /**
     * Forward WebMessage
     */
    public static String Forward_WebMessage =	"<br><br><br><br>"+
            "<div id=\"divNeteaseMailCard\"></div><br>"+
            "<div id=\"isForwardContent\">"+
            "<div style=\"font-size: 16px;color:#000;\">"+
            "-------- 转发邮件信息 --------</div>"+
            "<div style=\"font-size:16px;\"><br>"+
            "发件人："+senderName+"<br>"+
            "发送日期："+sendDate+"<br>"+
            "收件人："+SendMailReplaceKey.Forward_receiverNames+
            SendMailReplaceKey.Forward_CopyNames+
            "<br>"+
            "主题："+SendMailReplaceKey.Forward_subject+"<br>"+
            "</div>"+
            "<div style=\"margin-top:5px\">"+message+"</div>"+
            "<br><br>"+
            "</div>";

    /**
     * These are compile-time constants, so Forward_WebMessage above gets their literal tokens even
     * though they are declared after it. Forward_CopyNames follows the receivers with no
     * separator, so any spacing must come from the value put in its place.
     */
    public static final String Forward_receiverNames = "{receiverNames}";
    public static final String Forward_CopyNames = "{CopyNames}";
    public static final String Forward_subject = "{subject}";
}
