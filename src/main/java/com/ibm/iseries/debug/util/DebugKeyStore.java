/*
 * Keeps a per-user JKS trust store file in the home directory and builds a TLS context whose trust
 * managers come from its certificates. One shared instance loads the file when first asked for.
 * Adding or removing a certificate writes the store back and then rebuilds the trust managers and
 * context. createSecureSocket uses that context while the store has entries, and the JVM default
 * SSL socket factory otherwise. Load, save, edit and listing errors are printed and swallowed.
 */
package com.ibm.iseries.debug.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class DebugKeyStore
{
    private KeyStore                  m_keyStore             = null;
    private TrustManagerFactory       m_trustManagerFactory  = null;
    private SSLContext                m_sslContext           = null;

    private File                      m_file                 = null;

    private static final String       DBG_KEY_STORE          = ".idbgcacerts";

    private static DebugKeyStore      s_instance             = null;

    private DebugKeyStore()
    {
        m_file = new File(System.getProperty("user.home"), DBG_KEY_STORE);
        _load();  
    }
    
    /**
     * Creates the one shared instance lazily, so the first call reads the store file and later
     * calls reuse the state built then.
     */
    public static DebugKeyStore instance()
    {
        if (s_instance == null)
        {
            synchronized(DebugKeyStore.class)
            {
                // Checked again under the class lock so that two threads which both saw null
                // construct the store only once.
                if (s_instance == null)
                {
                    s_instance = new DebugKeyStore();
                }
            }
        }
        
        return s_instance;
    }
    
    private void _load()
    {
        try
        {
            // A new store object on every load means a reload after saving rereads the file rather
            // than reusing the old in-memory object.
            m_keyStore = KeyStore.getInstance("JKS");

            if (m_file.exists())
            {
                FileInputStream fis = new FileInputStream(m_file);   
                // With a null password the entries load without the store's integrity being
                // checked.
                m_keyStore.load(fis, null);
            }
            else
            {
                // With no file the store starts empty, so createSecureSocket falls back to the
                // default factory.
                m_keyStore.load(null, null);
            }
            
            m_trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
            
            // The trust managers are built from the store as it is now, which is why every edit is
            // followed by a reload.
            m_trustManagerFactory.init(m_keyStore);
            
            m_sslContext = SSLContext.getInstance("TLS");
            
            m_sslContext.init(null, m_trustManagerFactory.getTrustManagers(), null);
            
            if (m_keyStore.size() > 0)
            {
                // Once the store holds any entry, the JVM-wide default trust store property points
                // at this file; an empty store leaves the property as it was.
                System.setProperty("javax.net.ssl.trustStore", m_file.getAbsolutePath());               
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    
    private void _save()
    {
        try
        {
            FileOutputStream fos = new FileOutputStream(m_file);
            m_keyStore.store(fos, "".toCharArray());
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    
    public void addCertificate(String certFile)
    {
        try
        {
            FileInputStream fis = new FileInputStream(certFile);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate)cf.generateCertificate(fis);
            // The alias is the subject's distinguished name, so a certificate with the same
            // subject replaces the earlier entry.
            String name = cert.getSubjectX500Principal().getName();
            m_keyStore.setCertificateEntry(name, cert);
            // Each change is written to disk straight away, and the secure sockets made from now
            // on trust the store as it is now.
            _save();
            _load();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    public void removeCertificate(String name)
    {
        try
        {
            m_keyStore.deleteEntry(name);
            _save();
            _load();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    public HashMap getCertificates()
    {
        HashMap certs = new HashMap();
        
        try
        {
            // Maps each alias to its certificate; if an error occurs, the entries gathered so far
            // are returned.
            for (Enumeration en = m_keyStore.aliases(); en.hasMoreElements();)
            {
                String name = (String)en.nextElement();
                X509Certificate cert = (X509Certificate)m_keyStore.getCertificate(name);
                certs.put(name, cert);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        
        return certs;
    }

    public Socket createSecureSocket(String host, int port) throws UnknownHostException, IOException
    {
        int size = 0;
        
        try
        {
            if (m_keyStore != null)
            {
                size = m_keyStore.size();
            }
        }
        catch (Throwable e)
        {
            // Falls back to the default socket factory below.
        }
        
        // The custom context is used only when loading succeeded and the store has at least one
        // entry.
        if ((m_keyStore != null) && (m_sslContext != null) && (size > 0))
        {
            return m_sslContext.getSocketFactory().createSocket(host, port);
        }
        else
        {
            return SSLSocketFactory.getDefault().createSocket(host, port);
        }
    }
}
