/*
 * Lists the invoice providers, each with a display name, a prefix and a provider GUID. NONE and
 * MTS have an empty prefix and GUID.
 */
package md.qsystems.android.fointeraction.domain.gateway;

public enum InvoiceProviderEnum {
    NONE("none", "", ""),
    MTS("Money Transfer Service",  "", ""),
    CASHOP("CashAgent Operation", "OPERATION:", ""),
    MPAY("MPay services",  "MPAY:", "ec09c390-f5e9-4c43-b76a-680df8f4e8c2"),
    FACTURA("factura.md", "FACTURA.MD:", "8df7ea01-c919-4d5a-823f-a175c5aec29c"),
    ;

    private String providerName;
    private String prefix;
    private String providerGUID;

    InvoiceProviderEnum(final String providerName,  final String prefix, final String providerGuid) {
        this.providerName = providerName;
        this.prefix = prefix;
        this.providerGUID = providerGuid;
    }

    @Override
    public String toString() {
        // Returns the display name rather than the constant name, e.g. FACTURA prints factura.md,
        // so valueOf(toString()) does not round-trip.
        return providerName;
    }
}
