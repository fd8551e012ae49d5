package com.cyvivik.feedget.utility;

/**
 * Permet d'encoder/decoder une clé en Rot13
 *
 *
 */

public class KTRot13 {
    //**************************************************************
    // ---- Avec String ----  ---- Avec String ----  ---- Avec String ----  
    //**************************************************************

    /* **************************************************
     * Fonction de codage rot13 sur une string
     *
     * Entrée : Texte à encoder
     * Sortie : Texte encodé
     *
     */
    public static String rot13Encode(final String textToEncode) {
        char currentChar;
        int textLength;

        // Empty input returns this empty string; null input throws NullPointerException when its
        // length is read.
        String encodedText = "";

        // Detection de la taille de la chaine de caractere
        textLength = textToEncode.length();

        // Traitement du texte à encoder
        for (int i = 0; i < textLength; i++) {

            // Récupération du caractere
            currentChar = textToEncode.charAt(i);

            // Cas de A->M
            if ((((int) currentChar >= (int) 'A') && ((int) currentChar <= (int) 'M')) ||
                    ((((int) currentChar >= (int) 'a') && ((int) currentChar <= (int) 'm')))) {
                // Only A–M and a–m reach here, so adding 13 stays inside the alphabet: 'A' (65)
                // becomes 'N' (78), 'm' becomes 'z'.
                encodedText += (char) ((int) currentChar + (int) 13);
            }
            // Cas de N->Z
            else if ((((int) currentChar >= (int) 'N') && ((int) currentChar <= (int) 'Z')) ||
                    ((((int) currentChar >= (int) 'n') && ((int) currentChar <= (int) 'z')))) {
                // Shifting back by 13 makes the function its own inverse, so the same call
                // decodes.
                encodedText += (char) ((int) currentChar - (int) 13);
            }
            // Autres caractères
            else {
                // Digits, punctuation and accented letters pass through unchanged.
                encodedText += currentChar;
            }
        }
        return encodedText;
    }


}
