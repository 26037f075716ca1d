package me.pagar.mposandroid;

// Uma aplicação EMV do terminal: forma de pagamento e bandeira, usadas como filtro em TMSStorage
public class EmvApplication {

    /**
     * Unset fields stay 0 and null.
     */
    public int paymentMethod;
    public String cardBrand;
}
