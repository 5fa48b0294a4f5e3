/*
 * Property name strings, as lowercase hyphenated keys, for settings such as sender, reply and
 * bounce addresses, test recipient, mail format, editor width, HTML preview, charset and Bcc
 * field.
 */
package de.dordedor.inxmail.agent;

public interface AgentPropertyNames {
    
    public static final String SENDER_ADDRESS = "sender-address";
    public static final String TEST_RECIPIENT = "test-recipient";
    public static final String REPLY_ADDRESS = "reply-address";
    public static final String BOUNCE_ADDRESS = "bounce-address";
    public static final String EMAIL_FORMAT = "email-format";
    public static final String EDITOR_MAX_COLUMNS = "editor-max-columns";
    public static final String HTML_PREVIEW = "html-preview";
    public static final String CHARSET = "charset";
    public static final String BCC_FIELD = "bcc-field";
    
}
