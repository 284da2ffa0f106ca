package com.tibco.pe;

import java.util.Date;

/**
 * Check to see if the product has expired. 
 */
class ExpirationCheck {

   private static final String UNEXPIRED_MESSGE   = "Product license expires in ";
   private static final String EXPIRED_MESSGE     = "Product license expired ";
   private static final String EXPIRED_TODAY      = "today";
   private static final String EXPIRED_YESTERDAY  = "yesterday";
   private static final String EXPIRED_DAYS_AGO   = " days ago";
   private static final String EXPIRES_IN_ONE_DAY = "1 day";
   private static final String EXPIRES_IN_DAYS    = " days";

   /**
    * Checks if the product has an expiration date.
    * @param  expirationDate is the license expiration.
    * @return true if the product has an expiration date or false if not.
    */
   protected static boolean hasExpirationDate(String expirationDate) {
      if (expirationDate != null && expirationDate.length() > 0)
      {
         try
         {
            long exdate = getExpirationTime(expirationDate);
            if (exdate <= 0)
            {
               return false;
            }
         }
         catch (Exception ex)
         {
            return false;
         }
         return true;
      }
      return false;
   }

   /**
    * Checks whether the product has expired.
    * @param  expirationDate is the license expiration.
    * @return true if the product has expired or false if not.
    */
   protected static boolean hasExpired(String expirationDate) {
      if (hasExpirationDate(expirationDate))
      {
         if (System.currentTimeMillis() > getExpirationTime(expirationDate))
         {
            return true;
         }
         return false;
      }
      return false;
   }

   /**
    * Returns product expiration message.
    * @param  expirationDate is the license expiration.
    * @return expiration message or null if there is no expiration.
    */
   protected static String getExpirationMessage(String expirationDate) {
      if (hasExpirationDate(expirationDate))
      {
         int daysRemaining = getDaysRemaining(expirationDate);

         if (hasExpired(expirationDate))
         {
            daysRemaining = - daysRemaining;
            if (daysRemaining == 0)
               return EXPIRED_MESSGE + EXPIRED_TODAY;
            else if (daysRemaining == -1)
               return EXPIRED_MESSGE + EXPIRED_YESTERDAY;
            else
               return EXPIRED_MESSGE + (-daysRemaining) + EXPIRED_DAYS_AGO;
         }
         else
         {
            if (daysRemaining == 1)
            {
               return UNEXPIRED_MESSGE + EXPIRES_IN_ONE_DAY;
            }
            return UNEXPIRED_MESSGE + daysRemaining + EXPIRES_IN_DAYS;
         }
      }
      return null;
   }

   private static long getExpirationTime(String expirationDate)
   {
      java.util.Date date = new java.util.Date(expirationDate);
      return date.getTime();
   }

   private static int getDaysRemaining(String expirationDate) {
      long millisPerDay = 1000 * 60 * 60 * 24;
      long expiredMillis, remainingMillis;
      long expiredDays, remainingDays;

      if (hasExpired(expirationDate))
      {
         expiredMillis = System.currentTimeMillis() - getExpirationTime(expirationDate);
         expiredDays = (expiredMillis) / millisPerDay;

         return (int)expiredDays;
      }
      else
      {
         // round up partial days
         remainingMillis = getExpirationTime(expirationDate) - System.currentTimeMillis();
         remainingDays = (remainingMillis + millisPerDay - 1) / millisPerDay;

         return (int)remainingDays;
      }
   }

}
