/*
 * Builds the values the billing code needs: public keys for two stores and a developer payload
 * tied to the device's first Google account. getPayload joins that account name with a fixed
 * suffix. verifyDeveloperPayload rebuilds the payload and compares it with the purchase's, so a
 * purchase made under one account does not verify while a different account is first on the
 * device.
 */
package com.elleria.numtrix;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.onepf.oms.appstore.googleUtils.Purchase;

public class UserEmailFetcher {

    /**
     * getEncodedPublicKey joins these parts in numbered order, with two literal fragments inserted
     * after Key2 and Key3; both the order and the fragments are part of the result.
     */
    public static String Key1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AM" ;
    public static String Key2 = "IIBCgKCAQEA03R7foUOS8qFhKVq" ;
    public static String Key3 = "aaMdXHDG5z9TgYct7ozkfouA2X0Xurcbeg5dazodHs1zQS5Tk" ;
    public static String Key4 = "rQN3U7BO1DebdUOwxzBNYTKEVrW2Q1zVPxrpAqCEL+iaK1p7yiY3D28cZf/It5tW5xv1MBJa3htMN0K0a" ;
    public static String Key5 = "bupI28+X0KW7sZa9wPr9+cb5NE3dDhvywDtphp85eYDCLa+PIf9eIz1tWpnxEUfuQMQB" ;
    public static String Key6 = "gvNOv9hsQMKD56UJfGXb1x5fL3UAaQes5Etbo09cRoBEV8aRNWhGEBKzthgo2kSoGLCLyF9msxHPdk51c" ;
    public static String Key7 = "9WH4orlnPT92V/cpzrlTvaAC" ;
    public static String Key8 = "W1C0IyRUoYNCYUcYFcwIDAQAB" ;
    public static String YANDEX_PUBLIC_KEY  = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAx4KgVWkKADK+3pDbxCUOpoSxbf9HmhSY0/euKqfjeHkGCJm1U0IWbQjzhVts8pzrHjlP8urDhPxMZgI5JWpgqGZ/c1G2Q1E0RSJ6QiLVE1yA76W6GUxeHKABT0fT93ndLG2j9OCy5ddv0/+jkAOCObHWI5TZBDBbITeJp9hLes+/Asa7tM+xU5q7BnAxB7PhNkQcxyUTfEXtKwW0K/H29xTtMdQYjceSGJTGsbzKJzHTuFBBxKzhCb6vhWDop5CEyYXGv6UWc/UPl97jz1eNUFb3jVk8TVsz+W33ZQBHiWx3XC86s/wBYbkS7zRntwidVPtLC7kA9gJAtOwzSjafjQIDAQAB"; 
    
    static String getEncodedPublicKey() {
		            // The Google Play key is assembled from parts
		            return Key1 + Key2 +
		            "Hi" +
		            Key3 + "1m" + Key4 + Key5 + Key6 +
		            Key7 + Key8;	            
    }
    
    static String getYandexPublicKey() {
    		return YANDEX_PUBLIC_KEY;
    }

    /**
     * With no Google account getEmail returns null, and string concatenation turns that into the
     * text null, so the payload is never null.
     */
    static String getPayload(Context context){
            return getEmail(context) + "-" + "HHiut865gd7rh-Folk";
    }
    
    static boolean verifyDeveloperPayload(Context context, Purchase purchase) {                
            String payload = purchase.getDeveloperPayload();
            // Calling equals on the rebuilt payload means a null developer payload simply fails to
            // match.
            return getPayload(context).equals(payload);
    }

    /*
     * Try to get the account email address
     */
    static String  getEmail(Context context) {
            AccountManager mAccountManager = AccountManager.get(context);
            Account account = getAccount(mAccountManager);
            		
            if (account == null) {
                    return null;
            } else {
                    return account.name;
            }
    }

    private static Account getAccount(AccountManager accountManager) {
            // Only the first account of type com.google is used; with several accounts the result
            // depends on the order AccountManager returns.
            Account[] accounts = accountManager.getAccountsByType("com.google");
            Account account;
            if (accounts.length > 0) {
                    account = accounts[0];
            } else {
                    account = null;
            }
            return account;
    }
    
}
