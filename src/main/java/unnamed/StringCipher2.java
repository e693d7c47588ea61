/*
 * Encrypts and decrypts strings with AesUtils, using a key stored Base64-encoded. The constructor
 * replaces the embedded string with its Base64 encoding, so both methods use that encoded form.
 * decrypt runs the same AesUtils.crypt call and then Base64-decodes the result. It returns null
 * when that result is empty or not valid Base64.
 */
package unnamed;

public class StringCipher2 {

    private String encodedKey = "XwYp8WL8bm6S4wu6yEYmLGy4RRRdJDIhxCBdk3CiNZTwGoj1bScVZEeVp9vBiiIsgwDtqZHP8QLoFM6o6MRYjW8QqyrZBI654mqoUk5SOLDyzordzOU5QhYguEJh54q3K1KqMEXpdEQJJjs1Urqjm2s4jgPfCZ4hMuIjAMRrEQluA7FeoqWMJOwghcLcPVleQ8PLzAcaKidybmwhvNAxIyKRpbZlcDjNCcUvsJYvyzEA9VUIaHkIAJ62lpA3EE3H";

    public StringCipher2() {
        byte[] bytes = encodedKey.getBytes();
        encodedKey = Base64Util.encodeToString(bytes, 0);
    }

    public String encrypt(String str) {
        return AesUtils.crypt(encodedKey, str);
    }

    public String decrypt(String str) {
        String encryptString = AesUtils.crypt(encodedKey, str);
        if (!TextUtil.isEmpty(encryptString)) {
            try {
                byte[] decodeBytes = Base64Util.decode(encryptString, 0);
                return new String(decodeBytes);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }
}
