/*
 * Records the outcome of checking one named field: a fixed name, a text value that starts empty
 * and a flag that starts false. The checker sets both through the setters, and callers read an
 * invalid field's value as its message.
 */
package edu.valvatra.chemengr.pdl.imune.validator;

public class FieldValidation {

    private final String name;

    private String value = "";

    // A field is valid only once a check has passed and set it.
    private boolean valid = false;

    public FieldValidation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public String toString() {
        // The trailing newline puts each field on its own line when several are concatenated.
        return "FieldValidation [name=" + name + ", value=" + value + ", valid=" + valid + "]\n";
    }
}
