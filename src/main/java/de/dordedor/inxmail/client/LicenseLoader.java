/*
 * Loads a license file by building a DSA public key from four fixed BigInteger values. It then
 * hands the file and that key to ApplicationLicenseSignature.createLicense, which returns the
 * license or throws. The class only offers the static loadLicense and is not meant to be created
 * by outside code.
 */
package de.dordedor.inxmail.client;

import de.dordedor.inxsign.ApplicationLicense;
import de.dordedor.inxsign.ApplicationLicenseSignature;
import de.dordedor.inxsign.InvalidLicenseException;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.DSAPublicKeySpec;

public class LicenseLoader
{
  /**
   * Protected, so only the package or a subclass can create an instance.
   */
  protected LicenseLoader()
  {
  }

  // verifies the license file against the built-in DSA public key
  public static ApplicationLicense loadLicense(File file)
        throws IOException, InvalidLicenseException
  {
    // These are the DSA domain values g, q and p, and the public value y. DSAPublicKeySpec takes
    // them in the order y, p, q, g.
    BigInteger g = new BigInteger("174068207532402095185811980123523436538604490794561350978495831040599953488455823147851597408940950725307797094915759492368300574252438761037084473467180148876118103083043754985190983472601550494691329488083395492313850000361646482644608492304078721818959999056496097769368017749273708962006689187956744210730");
    
    BigInteger q = new BigInteger("864205495604807476120572616017955259175325408501");
    BigInteger p = new BigInteger("178011905478542266528237562450159990145232156369120674273274450314442865788737020770612695252123463079567156784778466449970650770920727857050009668388144034129745221171818506047231150039301079959358067395348717066319802262019714966524135060945913707594956514672855690606794135837542707371727429551343320695239");

    
    BigInteger y = new BigInteger("151029314215195749286366212008639202851036747071190715832199558643506310841247861838626172834615218932232204060946967515327493363538454063760022273746771889242422658156161721241035910855301848990410054696811813605207046369771586160223705142279898776166384402355574505963332731230100868889879573238466714168627");      

        PublicKey publicKey;
        try
        {
            DSAPublicKeySpec dsaPublic = new DSAPublicKeySpec(y, p, q, g);
            // Any failure here, such as the DSA algorithm being unavailable or the spec being
            // rejected, is caught below.
            publicKey = KeyFactory.getInstance("DSA").generatePublic(dsaPublic);
        } catch(Exception e)
        {
            // Only the message is kept, so callers handle just IOException and
            // InvalidLicenseException.
            throw new InvalidLicenseException(e.getMessage());
        }
        
        // Reading the file and checking its signature happen inside createLicense.
        return ApplicationLicenseSignature.createLicense(file, publicKey);
  }
}
