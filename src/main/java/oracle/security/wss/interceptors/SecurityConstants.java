/*
 * Shared constants for the security interceptors. They are the lookup keys for configs,
 * descriptors and message-context properties, the two interceptor type codes, SAML name-identifier
 * format and confirmation URIs, and the SOAP 1.1 and 1.2 envelope namespaces.
 */
package oracle.security.wss.interceptors;

/**
 * Property keys and values shared by the security interceptor classes.
 */
public interface SecurityConstants
{
  public static final String SECURITY_NAMESPACE = "http://xmlns.oracle.com/oracleas/schema/oracle-webservices-security-10_0";
  /**
   * Returned by SecurityDescriptor.getInterceptorName.
   */
  public static final String INTERCEPTOR_NAME = "security";
  /**
   * Keys for the global, port and operation configuration entries.
   */
  public static final String GLOBAL_CONFIG_PROPERTY = "oracle.j2ee.ws.common.mgmt.global.config";
  public static final String PORT_CONFIG_PROPERTY = "oracle.j2ee.ws.common.mgmt.service.config";
  public static final String OPERATION_CONFIG_PROPERTY = "oracle.j2ee.ws.common.mgmt.operation.config";
  public static final String GLOBAL_DESCRIPTOR_PROPERTY = "oracle.j2ee.ws.common.mgmt.global";
  public static final String PORT_DESCRIPTOR_PROPERTY = "oracle.j2ee.ws.common.mgmt.port";
  /**
   * Type codes returned by getInterceptorType and stored in SecurityDescriptor.
   * AbstractSecurityInterceptor.init loads configs only for these two values.
   */
  public static final int CLIENT_INTERCEPTOR = 1;
  public static final int SERVICE_INTERCEPTOR = 2;
  /**
   * Message-context key under which AbstractSecurityInterceptor stores the SOAP fault before
   * throwing it.
   */
  public static final String SOAP_FAULT_EXCEPTION_PROPERTY = "oracle.j2ee.ws.interceptors.security.SOAPFaultException";
  /**
   * Message-context key for the Subject returned by inbound processing.
   */
  public static final String SUBJECT_PROPERTY = "oracle.security.wss.subject";
  public static final String X509_TOKEN_PROPERTY = "oracle.security.crypto.cert.X509";
  public static final String USE_X509_TOKEN_FOR_ENCRYPTION_PROPERTY = "use_x509_token";
  /**
   * SAML 1.1 name-identifier format URIs.
   */
  public static final String UNSPECIFIED_FORMAT = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";
  public static final String EMAIL_FORMAT = "urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress";
  public static final String WINDOWS_DOMAIN_NAME_FORMAT = "urn:oasis:names:tc:SAML:1.1:nameid-format:WindowsDomainQualifiedName";
  public static final String X509_SUBJECT_NAME_FORMAT = "urn:oasis:names:tc:SAML:1.1:nameid-format:X509SubjectName";
  /**
   * SAML 1.0 sender-vouches confirmation method URI.
   */
  public static final String SENDER_VOUCHES_URI = "urn:oasis:names:tc:SAML:1.0:cm:sender-vouches";
  public static final String DEFAULT_ASSERTION_ISSUER_NAME = "www.issuer.example";
  public static final String PROPAGATE_IDENTITY = "oracle.security.wss.propagate.identity";
  public static final String AUTH_PRINCIPAL = "oracle.security.wss.authuser";
  public static final String SIGNATURE_WITH_SKI = "oracle.security.wss.signwithski";

  /**
   * SOAP 1.1 and SOAP 1.2 envelope namespaces.
   */
  public static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
  public static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

  public static final String DECRYPT_USING_SKI = "oracle.security.wss.decryptusingski";
  public static final String SIGN_X509_TOKEN = "oracle.security.wss.signX509token";
}
