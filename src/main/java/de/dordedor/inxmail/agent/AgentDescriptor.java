/*
 * Holds the metadata of a pluggable agent read from its XML descriptor: name, system flag,
 * implementation class, vendor, version, icon and descriptions. init fills the fields from the
 * root element and cleans each description of line breaks and repeated spaces with Perl-style
 * substitutions. It takes the description with no attributes as English, then looks for a later
 * one whose locale attribute matches the JVM's default language. When no local pair is found it
 * falls back to English and sets the language to en. The setters allow the fields to be filled
 * without XML.
 */
package de.dordedor.inxmail.agent;

/**
 * Part of the pluggable agent architecture.
 * It represents the information contained in an Agent XML Descriptor.
 */

public class AgentDescriptor {
    
    private String agentName;
    /**
     * Boxed, and null until init or setSystemAgent runs.
     */
    private Boolean systemAgent;
    private String agentClass;
    private javax.swing.ImageIcon icon;
    private String vendorName;
    private java.net.URL vendorUrl;
    private String version;
    private String shortDescription;
    private String longDescription;
    private String shortEnglishDescription;
    private String longEnglishDescription;
    /**
     * Starts as the JVM default locale's language code, such as de. init switches it to en when no
     * matching local description exists.
     */
    private String descriptionLanguage = java.util.Locale.getDefault().getLanguage();

    /**
     * One shared Perl5Util serves every instance for the substitutions below.
     */
    private static final org.apache.oro.text.perl.Perl5Util perl = new org.apache.oro.text.perl.Perl5Util();

    // patterns to cope with descriptions that contain linebreaks
    // and/or excessive whitepsace
    private final static String WHITESPACE_PATTERN = "s/\\s/ /g";
    /**
     * Applied after WHITESPACE_PATTERN. A newline followed by three spaces first becomes four
     * spaces, and this pattern then collapses them to one.
     */
    private final static String MULTI_SPACE_PATTERN = "s/ {2,}/ /g";    

    public AgentDescriptor() {
        // Empty rather than null, so the English fallback yields empty strings when the descriptor
        // has no attribute-less description.
        shortEnglishDescription = "";
        longEnglishDescription = "";
    }

    /**
     * Initialization.
     *
     * @parameter Element the rootElement of the Agent XML Descriptor.
     */

    public void init(electric.xml.Element rootElement) throws Exception {
        electric.xml.Element element = null;
        electric.xml.Elements elements = null;

        // initialize general agent information

        element = rootElement.getElement("name");
        agentName = element.getTextString();
        // Boolean(String) is true only for the text true, ignoring case; any other value gives
        // false.
        systemAgent = new Boolean(element.getAttributeValue("system-agent"));

        element = rootElement.getElement("class");
        agentClass = element.getTextString();
        // Normalised the same way AgentContainerImpl does: pkg.Mailer becomes pkg.MailerImpl,
        // while a name already ending in Impl is kept.
        if (agentClass.endsWith("Impl") == false) {
            agentClass += "Impl";
        }

        element = rootElement.getElement("vendor").getElement("name");
        vendorName = element.getTextString();
        element = rootElement.getElement("vendor").getElement("url");
        // The scheme is prepended, so the element is expected to hold only host and path. An
        // invalid result leaves vendorUrl null.
        String vUrl = "http://" + element.getTextString();
        try {
            vendorUrl = new java.net.URL(vUrl);
        }
        catch (java.net.MalformedURLException murle) {
            System.out.println("Vendor URL " + vUrl + " is not valid.");
        }
        element = rootElement.getElement("version");
        version = element.getTextString();

        String iconName = 
            rootElement.getElement("icon").getTextString();
        // Any failure while loading is printed and leaves icon null instead of stopping init.
        try {
            icon = new javax.swing.ImageIcon(
                de.dordedor.awt.ImageLoader.loadImage(iconName));
        }
        catch (Exception aioobe) {
            System.out.println("Couldn't load agent icon " + iconName);
        }

        // initialize english descriptions
        
        elements = rootElement.getElements("description");
        while (elements.hasMoreElements()) {
            electric.xml.Element e = (electric.xml.Element) elements.next();
            // The first description element without attributes is taken as the English one.
            if (!e.hasAttributes()) {
                shortEnglishDescription = e.getElement("short").getTextString();
                // Null text becomes an empty string before substitution.
                shortEnglishDescription = 
                    perl.substitute(WHITESPACE_PATTERN,de.dordedor.util.StringUtils.neverNull(shortEnglishDescription));
                shortEnglishDescription = perl.substitute(MULTI_SPACE_PATTERN,shortEnglishDescription);
                shortEnglishDescription = shortEnglishDescription.trim();
                
                longEnglishDescription = e.getElement("long").getTextString();
                longEnglishDescription = 
                    perl.substitute(WHITESPACE_PATTERN,de.dordedor.util.StringUtils.neverNull(longEnglishDescription));
                longEnglishDescription = perl.substitute(MULTI_SPACE_PATTERN,longEnglishDescription);
                longEnglishDescription = longEnglishDescription.trim();
                break;
            }
        }

        // loop and initialize local descriptions (if any)

        while (elements.hasMoreElements()) {
            electric.xml.Element e = (electric.xml.Element) elements.next();
            String d = e.getAttributeValue("locale");
            // Matching uses the lowercased attribute, so DE matches a default language of de. An
            // absent or empty attribute never matches.
            if (d != null && d.length() > 0 && d.toLowerCase().equals(descriptionLanguage)) {
                shortDescription = e.getElement("short").getTextString();
                shortDescription = 
                    perl.substitute(WHITESPACE_PATTERN,de.dordedor.util.StringUtils.neverNull(shortDescription));
                shortDescription = perl.substitute(MULTI_SPACE_PATTERN,shortDescription);
                shortDescription = shortDescription.trim();
                
                longDescription = e.getElement("long").getTextString();
                longDescription = 
                    perl.substitute(WHITESPACE_PATTERN,de.dordedor.util.StringUtils.neverNull(longDescription));
                longDescription = perl.substitute(MULTI_SPACE_PATTERN,longDescription);
                longDescription = longDescription.trim();
                break;
            }
        }

        // if we could not find available local descriptions use english ones
        
        if (shortDescription == null | longDescription == null) {
            // Falls back when either local text is missing and replaces both, so short and long
            // stay in the same language.
            descriptionLanguage = "en";
            shortDescription = shortEnglishDescription;
            longDescription = longEnglishDescription;
        }

    }

    private void printDescriptor() {
        System.out.println("Agent Name is: " + getAgentName());
        System.out.println("Agent is System Agent: " + isSystemAgent());
        System.out.println("Agent Class is: " + getAgentClass());
        System.out.println("Vendor Name is: " + getVendorName());
        System.out.println("Vendor URL is: " + getVendorUrl());
        System.out.println("Version is: " + getVersion());
        System.out.println("Short Description is: " + getShortDescription());
        System.out.println("Long Description is: " + getLongDescription());
        System.out.println("Short English Description is: " + getShortEnglishDescription());
        System.out.println("Long English Description is: " + getLongEnglishDescription());
        System.out.println("Description Language is: " + getDescriptionLanguage());
    }

    public String getAgentName() {
        return agentName;
    }

    public boolean isSystemAgent() {
        // Requires init or setSystemAgent to have run first, since a null systemAgent cannot be
        // unboxed.
        return systemAgent.booleanValue();
    }
        
    public String getAgentClass() {
        return agentClass;
    }

    public javax.swing.ImageIcon getIcon() {
        return icon;
    }

    public String getVendorName() {
        return vendorName;
    }

    public java.net.URL getVendorUrl() {
        return vendorUrl;
    }

    public String getVersion() {
        return version;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getLongEnglishDescription() {
        return longEnglishDescription;
    }

    public String getShortEnglishDescription() {
        return shortEnglishDescription;
    }

    public String getDescriptionLanguage() {
        return descriptionLanguage;
    }

    public void setAgentName(final String agentName_) {
        agentName = agentName_;    
    }

    public void setSystemAgent(final Boolean systemAgent_) {
        systemAgent = systemAgent_;
    }
    
    public void setAgentClass(final String agentClass_) {
        agentClass = agentClass_;
    }

    public void setVendorName(final String vendorName_) {
        vendorName = vendorName_;
    }

    /**
     * Unlike init, no scheme is added here. On a malformed URL the previous value is kept.
     */
    public void setVendorUrl(final String vendorUrl_) {
        try {
            vendorUrl = new java.net.URL(vendorUrl_);
        }
        catch (java.net.MalformedURLException murle) {
            System.out.println("Vendor URL " + vendorUrl_ + " is not valid.");
        }
    }

    public void setVersion(final String version_) {
        version = version_;
    }

    public void setShortDescription(final String shortDescription_) {
        shortDescription = shortDescription_;
    }

    public void setLongDescription(final String longDescription_) {
        longDescription = longDescription_;
    }

    public void setLongEnglishDescription(final String longEnglishDescription_) {
        longEnglishDescription = longEnglishDescription_;
    }

    public void setShortEnglishDescription(final String shortEnglishDescription_) {
        shortEnglishDescription = shortEnglishDescription_;
    }

    public void setDescriptionLanguage(final String descriptionLanguage_) {
        descriptionLanguage = descriptionLanguage_;
    }
}
