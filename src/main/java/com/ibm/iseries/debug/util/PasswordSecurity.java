package com.ibm.iseries.debug.util;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.SecureAS400;
import com.ibm.iseries.debug.dialog.PreferencesSecurityPage;
import com.ibm.iseries.debug.dialog.SignonDialog;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

public class PasswordSecurity
{
    private class PasswordRec
    {
        char[] m_adder;
        long m_expiration;
        char[] m_mask;
        char[] m_pw;
        boolean m_remember;
        String m_user;

        PasswordRec(String user, byte[] encodedPassword, byte[] maskSeed, long expiration)
        {
            this.m_user = user;
            this.m_remember = true;
            this.m_expiration = expiration;
            this.m_pw = _byteArrayToCharArray(encodedPassword);
            genMask(maskSeed);
        }

        PasswordRec(String user, String password, boolean remember, int daysToKeep)
        {
            this.m_user = user;
            this.m_remember = remember;
            this.m_expiration = new Date().getTime() + (86400000L * daysToKeep);
            genMask(null);
            encode(password);
        }

        String decode()
        {
            int i;
            char[] chars = new char[this.m_pw.length];
            for (i = 0; i < this.m_pw.length; i++)
            {
                chars[i] = (char) (this.m_mask[i % 7] ^ this.m_pw[i]);
            }
            for (i = 0; i < this.m_pw.length; i++)
            {
                chars[i] = (char) (chars[i] - this.m_adder[i % 9]);
            }
            String unscramble = new String(chars);
            return unscramble;
        }

        void encode(String password)
        {
            int i;
            char[] chars = new char[password.length()];
            password.getChars(0, password.length(), chars, 0);
            this.m_pw = new char[chars.length];
            for (i = 0; i < chars.length; i++)
            {
                this.m_pw[i] = (char) (chars[i] + this.m_adder[i % 9]);
            }
            for (i = 0; i < chars.length; i++)
            {
                this.m_pw[i] = (char) (this.m_pw[i] ^ this.m_mask[i % 7]);
            }
        }

        void genMask(byte[] maskTable)
        {
            byte[] adder = new byte[ADDER_LENGTH];
            byte[] mask;
            if (maskTable == null)
            {
                mask = new byte[MASK_LENGTH];
                Random rnd = new SecureRandom();
                rnd.nextBytes(mask);
            }
            else
            {
                mask = maskTable;
            }
            for (int i = 0; i < adder.length; i++)
            {
                if (i < mask.length)
                {
                    adder[i] = mask[(mask.length - i) - 1];
                }
                else
                {
                    adder[i] = adder[i - mask.length];
                }
            }
            byte[] scramble = PasswordSecurity.this.m_scramble;
            int cp = scramble.length - 1;
            for (int i = 0; i < adder.length; i++)
            {
                adder[i] = (byte) (adder[i] + scramble[cp]);
                cp--;
                if (cp < 0)
                {
                    cp = scramble.length - 1;
                }
            }
            scramble = PasswordSecurity.this.m_doubleScramble;
            cp = 0;
            for (int i = 0; i < adder.length; i++)
            {
                adder[i] = (byte) (adder[i] ^ scramble[cp]);
                cp++;
                if (cp == scramble.length)
                {
                    cp = 0;
                }
            }
            this.m_adder = PasswordSecurity._byteArrayToCharArray(adder);
            this.m_mask = PasswordSecurity._byteArrayToCharArray(mask);
        }

        void update(String password, boolean remember, int daysToKeep)
        {
            for (int i = 0; i < this.m_pw.length; i++)
            {
                this.m_pw[i] = '\u0000';
            }
            this.m_remember = remember;
            this.m_expiration = new Date().getTime() + (86400000L * daysToKeep);
            encode(password);
        }
    }

    private static final int DEFAULT_DAYS = 5;
    public static final int DES = 0;
    private static final int ONE_DAY = 86400000;
    private static final String PW_CACHE = ".idbgcache";
    private static PasswordSecurity s_instance;
    public static final int SHA_512 = 2;
    public static final int SHAW1 = 1;
    private static final int SIGNON_CANCELED = 2;
    private static final int SIGNON_COMM_ERROR = 3;
    private static final int SIGNON_INVALID = 1;
    private static final int SIGNON_PROVIDED = 0;
    private static final double VERSION = 7.60001d;
    private static final int EBCDIC_CCSID = 37;

    private static char[] _byteArrayToCharArray(byte[] byteArray)
    {
        if (byteArray == null)
        {
            return null;
        }
        char[] charArray = new char[(byteArray.length / 2)];
        int bp = 0;
        int cp = 0;
        while (bp < byteArray.length)
        {
            charArray[cp] = (char) (((byteArray[bp] & 255) << 8) + (byteArray[bp + 1] & 255));
            cp++;
            bp += 2;
        }
        return charArray;
    }

    // Converts an upper-case name to blank-padded EBCDIC; returns null on an unsupported character.
    private static byte[] _stringToByteArray(String str, int size)
    {
        char[] chars = str.toCharArray();
        byte[] bytes = new byte[size];
        for (int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte) 64;
        }
        for (int i = 0; i < chars.length; i++)
        {
            if (i < size)
            {
                switch (chars[i])
                {
                    case '#':
                        bytes[i] = (byte) 123;
                        break;
                    case '$':
                        bytes[i] = (byte) 91;
                        break;
                    case '0':
                        bytes[i] = (byte) -16;
                        break;
                    case '1':
                        bytes[i] = (byte) -15;
                        break;
                    case '2':
                        bytes[i] = (byte) -14;
                        break;
                    case '3':
                        bytes[i] = (byte) -13;
                        break;
                    case '4':
                        bytes[i] = (byte) -12;
                        break;
                    case '5':
                        bytes[i] = (byte) -11;
                        break;
                    case '6':
                        bytes[i] = (byte) -10;
                        break;
                    case '7':
                        bytes[i] = (byte) -9;
                        break;
                    case '8':
                        bytes[i] = (byte) -8;
                        break;
                    case '9':
                        bytes[i] = (byte) -7;
                        break;
                    case '@':
                        bytes[i] = (byte) 124;
                        break;
                    case 'A':
                        bytes[i] = (byte) -63;
                        break;
                    case 'B':
                        bytes[i] = (byte) -62;
                        break;
                    case 'C':
                        bytes[i] = (byte) -61;
                        break;
                    case 'D':
                        bytes[i] = (byte) -60;
                        break;
                    case 'E':
                        bytes[i] = (byte) -59;
                        break;
                    case 'F':
                        bytes[i] = (byte) -58;
                        break;
                    case 'G':
                        bytes[i] = (byte) -57;
                        break;
                    case 'H':
                        bytes[i] = (byte) -56;
                        break;
                    case 'I':
                        bytes[i] = (byte) -55;
                        break;
                    case 'J':
                        bytes[i] = (byte) -47;
                        break;
                    case 'K':
                        bytes[i] = (byte) -46;
                        break;
                    case 'L':
                        bytes[i] = (byte) -45;
                        break;
                    case 'M':
                        bytes[i] = (byte) -44;
                        break;
                    case 'N':
                        bytes[i] = (byte) -43;
                        break;
                    case 'O':
                        bytes[i] = (byte) -42;
                        break;
                    case 'P':
                        bytes[i] = (byte) -41;
                        break;
                    case 'Q':
                        bytes[i] = (byte) -40;
                        break;
                    case 'R':
                        bytes[i] = (byte) -39;
                        break;
                    case 'S':
                        bytes[i] = (byte) -30;
                        break;
                    case 'T':
                        bytes[i] = (byte) -29;
                        break;
                    case 'U':
                        bytes[i] = (byte) -28;
                        break;
                    case 'V':
                        bytes[i] = (byte) -27;
                        break;
                    case 'W':
                        bytes[i] = (byte) -26;
                        break;
                    case 'X':
                        bytes[i] = (byte) -25;
                        break;
                    case 'Y':
                        bytes[i] = (byte) -24;
                        break;
                    case 'Z':
                        bytes[i] = (byte) -23;
                        break;
                    case '_':
                        bytes[i] = (byte) 109;
                        break;
                    default:
                        return null;
                }
            }
        }
        return bytes;
    }

    public static byte[] charArrayToByteArray(char[] charArray)
    {
        if (charArray == null)
        {
            return null;
        }
        byte[] byteArray = new byte[(charArray.length * 2)];
        int bp = 0;
        int cp = 0;
        while (cp < charArray.length)
        {
            byteArray[bp] = (byte) (charArray[cp] >> 8);
            byteArray[bp + 1] = (byte) charArray[cp];
            cp++;
            bp += 2;
        }
        return byteArray;
    }

    public static byte[] getPassword(int encryptionVersion, String user, String password, byte[] clientSeed, byte[] serverSeed)
    {
        byte[] userb = _stringToByteArray(Util.upper(user), 10);
        if (userb == null)
        {
            return null;
        }
        byte[] ret;
        switch (encryptionVersion)
        {
            case DES /*0*/:
                byte[] passwordb = _stringToByteArray(password.toUpperCase(), 10);
                if (passwordb == null)
                {
                    return null;
                }
                ret = PassEncrypt0Util.encryptPassword(userb, passwordb, clientSeed, serverSeed);
                break;

            case SHAW1 /*1*/:
                ret = PassEncrypt2Util.encryptPassword(password.toCharArray(), clientSeed, serverSeed, userb);
                break;

            default:
                ret = PassEncrypt4Util.encryptPassword(Util.upper(user), password.toCharArray(), clientSeed, serverSeed);
                break;

        }
        return ret;
    }

    public static PasswordSecurity instance()
    {
        if (s_instance == null)
        {
            synchronized (PasswordSecurity.class)
            {
                if (s_instance == null)
                {
                    s_instance = new PasswordSecurity();
                }
            }
        }
        return s_instance;
    }

    private File m_file;
    private int m_rememberDays;
    private boolean m_rememberPassword;
    private HashMap m_systems;
    private byte[] m_scramble;
    private byte[] m_doubleScramble;
    private static int ADDER_LENGTH;
    private static int MASK_LENGTH;

    static
    {
        s_instance = null;
        ADDER_LENGTH = 18;
        MASK_LENGTH = 14;
    }

    private PasswordSecurity()
    {
        this.m_file = null;
        this.m_rememberDays = 5;
        this.m_rememberPassword = true;
        this.m_systems = null;
        this.m_systems = new HashMap();
        Random rand = new SecureRandom();
        this.m_scramble = new byte[ADDER_LENGTH];
        this.m_doubleScramble = new byte[ADDER_LENGTH];
        rand.nextBytes(this.m_scramble);
        rand.nextBytes(this.m_doubleScramble);
    }

    private PasswordRec _get(String system, String user)
    {
        PasswordRec rec = null;
        if (system.length() > 0 && user.length() > 0)
        {
            system = Util.upper(system);
            user = Util.upper(user);
            HashMap map = (HashMap) this.m_systems.get(system);
            if (map == null)
            {
                String shortSystemName = Util.getSystemShortName(system);
                map = (HashMap) this.m_systems.get(shortSystemName);
            }
            if (map != null)
            {
                rec = (PasswordRec) map.get(user);
            }
        }
        return rec;
    }

    private boolean _load()
    {
        boolean gotPasswords = false;
        this.m_systems.clear();
        try
        {
            if (this.m_file.exists() && this.m_file.canRead())
            {
                DebugFile df = new DebugFile(this.m_file);
                long now = new Date().getTime();
                int iSize = df.readInt();
                this.m_rememberPassword = df.readBoolean();
                this.m_rememberDays = df.readInt();
                for (int i = 0; i < iSize; i++)
                {
                    String system = df.readString();
                    HashMap userMap = new HashMap();
                    this.m_systems.put(system, userMap);
                    int usersSize = df.readInt();
                    for (int k = 0; k < usersSize; k++)
                    {
                        String user = df.readString();
                        byte[] pwBytes = df.readBytes();
                        byte[] maskBytes = df.readBytes();
                        long exp = df.readLong();
                        if (now < exp)
                        {
                            userMap.put(user, new PasswordRec(user, pwBytes, maskBytes, exp));
                        }
                    }
                }
                df.close();
                gotPasswords = true;
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return gotPasswords;
    }

    private void _put(String system, String user, String password, boolean remember, int daysToKeep)
    {
        system = Util.upper(system);
        user = Util.upper(user);
        HashMap map = (HashMap) this.m_systems.get(system);
        if (map == null)
        {
            map = new HashMap();
            this.m_systems.put(system, map);
        }
        PasswordRec rec = (PasswordRec) map.get(user);
        if (rec == null)
        {
            map.put(user, new PasswordRec(user, password, remember, daysToKeep));
        }
        else
        {
            rec.update(password, remember, daysToKeep);
        }
    }

    private boolean _save()
    {
        boolean bSuccess = false;
        try
        {
            DebugFile df = new DebugFile(this.m_file, VERSION);
            int systemCount = this.m_systems.size();
            df.writeInt(systemCount);
            df.writeBoolean(this.m_rememberPassword);
            df.writeInt(this.m_rememberDays);
            if (systemCount > 0)
            {
                Iterator sysIter = this.m_systems.keySet().iterator();
                while (sysIter.hasNext())
                {
                    String systemName = (String) sysIter.next();
                    HashMap system = (HashMap) this.m_systems.get(systemName);
                    df.writeString(systemName);
                    int userCount = 0;
                    Iterator userIter = system.values().iterator();
                    while (userIter.hasNext())
                    {
                        if (((PasswordRec) userIter.next()).m_remember)
                        {
                            userCount++;
                        }
                    }
                    df.writeInt(userCount);
                    if (userCount > 0)
                    {
                        userIter = system.values().iterator();
                        while (userIter.hasNext())
                        {
                            PasswordRec pr = (PasswordRec) userIter.next();
                            if (pr.m_remember)
                            {
                                df.writeString(pr.m_user);
                                byte[] pwBytes = charArrayToByteArray(pr.m_pw);
                                byte[] maskBytes = charArrayToByteArray(pr.m_mask);
                                df.writeBytes(pwBytes);
                                df.writeBytes(maskBytes);
                                df.writeLong(pr.m_expiration);
                            }
                        }
                    }
                }
            }
            df.close();
            bSuccess = true;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return bSuccess;
    }

    private AS400 validatedAS400(String systemName, String userName, char[] password, int securePreference, String totp) throws IOException, AS400SecurityException
    {
        AS400 as;
        boolean isEmpty = systemName == null || systemName.isEmpty();
        isEmpty = isEmpty || userName == null || userName.isEmpty();
        isEmpty = isEmpty || password == null || password.length == 0;
        if (isEmpty)
        {
            return null;
        }
        as = null;
        boolean isTotpProvided = totp != null && !totp.isEmpty();
        if (securePreference == PreferencesSecurityPage.ALWAYS_SECURE)
        {
            if (isTotpProvided)
            {
                as = new SecureAS400(systemName, userName, password, totp.toCharArray());
            }
            else
            {
                as = new SecureAS400(systemName, userName, password);
            }
        }
        else if (isTotpProvided)
        {
            as = new AS400(systemName, userName, password, totp.toCharArray());
        }
        else
        {
            as = new AS400(systemName, userName, password);
        }
        as.validateSignon();
        return as;
    }

    public AS400 prepareAS400(String systemName, String userName, int securePreference, String totpCode, DebugWindow mainWin) throws AS400SecurityException, IOException
    {
        AS400 as;
        PasswordRec pr;
        char[] pw;
        as = null;
        DebugKeyStore.instance();
        pr = instance()._get(systemName, userName);
        pw = null;
        if (pr != null)
        {
            pw = pr.decode().toCharArray();
        }
        else if (mainWin == null)
        {
            return null;
        }
        try
        {
            as = validatedAS400(systemName, userName, pw, securePreference, totpCode);
        }
        catch (AS400SecurityException ase)
        {
            instance().clear(systemName, userName);
            if (mainWin == null)
            {
                throw ase;
            }
        }
        if (as == null && mainWin != null)
        {
            SignonDialog sd = new SignonDialog(mainWin.getJFrame(), MRI.get("DBG_SIGNON_DIALOG_TITLE"), "signon", systemName, userName, pw != null ? new String(pw) : "", null);
            sd.display(mainWin);
            if (!sd.wasCanceled())
            {
                systemName = sd.getSystem();
                userName = sd.getUser();
                totpCode = sd.getTOTP();
                securePreference = sd.getSecurePreference();
                PasswordRec prs = instance()._get(systemName, userName);
                if (prs != null)
                {
                    as = validatedAS400(systemName, userName, prs.decode().toCharArray(), securePreference, totpCode);
                }
            }
        }
        return as;
    }

    public int prepareSignon(DebugWindow mainWin, CommLink commLink)
    {
        String system = commLink.getSystem();
        String user = commLink.getUser();
        String password = "";
        if (_get(system, user) != null)
        {
            return SIGNON_PROVIDED;
        }
        if (system.isEmpty())
        {
            system = mainWin.getUserConfig().getString("system", "");
        }
        if (user.isEmpty())
        {
            user = mainWin.getUserConfig().getString("user", System.getProperty("user.name"));
        }
        SignonDialog sd = new SignonDialog(mainWin.getJFrame(), MRI.get("DBG_SIGNON_DIALOG_TITLE"), "signon", system, user, password, commLink);
        sd.display(mainWin);
        int result;
        if (sd.wasCanceled())
        {
            result = SIGNON_CANCELED;
        }
        else
        {
            commLink.setSystem(sd.getSystem());
            commLink.setUser(sd.getUser());
            commLink.setTOTP(sd.getTOTP());
            commLink.setSecurePreference(sd.getSecurePreference());
            mainWin.getUserConfig().setString("system", sd.getSystem());
            mainWin.getUserConfig().setString("user", sd.getUser());
            result = SIGNON_PROVIDED;
        }
        return result;
    }

    public void remember(String system, String user, String password, boolean remember, int daysToKeep)
    {
        this.m_rememberPassword = remember;
        this.m_rememberDays = daysToKeep;
        _put(system, user, password, this.m_rememberPassword, this.m_rememberDays);
    }

    public void clear(String system, String user)
    {
        system = Util.upper(system);
        user = Util.upper(user);
        HashMap map = (HashMap) this.m_systems.get(system);
        if (map != null)
        {
            map.remove(user);
        }
    }

    public boolean rememberPassword()
    {
        return this.m_rememberPassword;
    }

    public int rememberPasswordDays()
    {
        return this.m_rememberDays;
    }

    public boolean signon(DebugWindow mainWin, CommLink commLink) throws IOException
    {
        PasswordRec pr = _get(commLink.getSystem(), commLink.getUser());
        if (pr == null)
        {
            return false;
        }
        byte[] pw = getPassword(commLink.getPasswordType(), pr.m_user, pr.decode(), commLink.getClientSeed(), commLink.getServerSeed());
        int msgLen = (CommLink.INT_SIZE + commLink.writeSize(pr.m_user)) + commLink.writeSize(pw);
        String totp = commLink.getTOTP();
        byte[] totpInBytes = _stringToByteArray(totp, totp.length());
        boolean isMFAProvided = commLink.isMFASupported() && commLink.isMFAEnabled();
        if (isMFAProvided)
        {
            msgLen += commLink.writeSize(totpInBytes) + CommLink.INT_SIZE;
        }
        commLink.writeInt(msgLen);
        commLink.writeString(pr.m_user);
        commLink.writeInt(commLink.getPasswordType());
        commLink.writeBytes(pw);
        if (isMFAProvided)
        {
            commLink.writeBytes(totpInBytes);
            commLink.writeInt(EBCDIC_CCSID);
        }
        commLink.flush();
        return commLink.readInt() == 0;
    }
}
