package br.com.zaltemex.util;

public class Validator {

    public static boolean isBlankOrNull(String valor) {
        return valor == null || valor.trim().length() == 0;
    }

    // O valor, ou o padrão quando o valor é nulo
    public static String isnull(String valor, String padrao) {
        return valor == null ? padrao : valor;
    }

    public static boolean isValidInteger(String valor) {
        // Optional minus, then digits only. There is no range check, so "99999999999" passes.
        return valor != null && valor.trim().matches("-?\\d+");
    }

    // CPF com 11 dígitos (pontos e traço aceitos), não repetidos, e os dois dígitos verificadores certos
    public static boolean isValidCPF(String cpf) {
        if (cpf == null) {
            return false;
        }
        String digitos = cpf.replaceAll("[.\\-\\s]", "");
        // Repeated digits such as 11111111111 are rejected even though their check digits add up.
        if (!digitos.matches("\\d{11}") || digitos.matches("(\\d)\\1{10}")) {
            return false;
        }
        return digitoVerificador(digitos, 9) == digitos.charAt(9) - '0'
                && digitoVerificador(digitos, 10) == digitos.charAt(10) - '0';
    }

    /**
     * Weights go from tamanho+1 down to 2, and a remainder below 2 gives 0. For 529982247, the sum
     * is 295, 295 % 11 = 9, 11 - 9 = 2. For 5299822472, the sum is 347, remainder 6, digit 5,
     * hence -25.
     */
    private static int digitoVerificador(String digitos, int tamanho) {
        int soma = 0;
        for (int i = 0; i < tamanho; i++) {
            soma += (digitos.charAt(i) - '0') * (tamanho + 1 - i);
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }
}
