package com.fenteria.fenteria.utils;

public class BasicParametersUtils {
    /** The game server's public key (Base64 X.509): the purchase data is encrypted with it. */
    public static final String publicKeyStr = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoIYApaW4dMcQXeUWY+mjTRV36NvrvwtluDs583ej+8vAFjOYcrWyxkhFr0UeyBwqqc2bH7XcQh1fwKmr+qo+Ujg3+CFVLJSJtxX0hEsqCVQaQyvwYS4P7a5YVam4bQXcVZuR+qym0v/b6B/hY9o3E8Re+B+DppSdDW/Fgpv+oCs0v3is66JLreM/lRdeAGPhSUPGVe0I8xkemQz0VO2JbuQY46faGpl/kREViS02oSkGKqYcjZI1cKek41x0L0VeaoO8EAOknnbxiiHXtxBnSZQzXDg8HmMLbPwiS67fVoXPg/alIHUjLPrCHeBXXLVUH8Gmn/AtgMyh5cDfr5QjWwIDAQAB";
}
