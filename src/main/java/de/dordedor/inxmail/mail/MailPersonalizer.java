package de.dordedor.inxmail.mail;

import de.dordedor.inxmail.Member;

import java.util.List;

/**
 * The MailPersonalizer interface allows for personalizing a mail
 * before it is sent.
 */
public interface MailPersonalizer {

    /**
     * Returns a List of all supported personalization tags 
     * by this MailPersonalizer.
     *
     * @return a List of substition tags.
     */
    public List getTagList();

    /**
     * Performs required initializations prior to sending
     * Mails.
     *
     * @param personalizedMail the enclosed PersonalizedMail instance.
     * @param mailMessage a MailMessage instance
     */
    public void prepare(PersonalizedMail personalizedMail, MailMessage mailMessage);

    public String insertNotify(String text);

    /**
     * Personalizes a single Mail.
     *
     * @param personalizedMail the enclosed PersonalizedMail instance.
     * @param mailMessage a MailMessage instance
     * @param member the current Member.
     *
     * @throws Exception any error during email personalization.
     */
    public void personalize(PersonalizedMail personalizedMail, MailMessage mailMessage, Member member) throws Exception;
}
