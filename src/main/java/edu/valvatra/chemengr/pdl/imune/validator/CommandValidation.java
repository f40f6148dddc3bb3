/*
 * Collects field validations and keeps one flag that stays true only while every field added
 * through addField was valid.
 */
package edu.valvatra.chemengr.pdl.imune.validator;

import java.util.ArrayList;
import java.util.List;

public class CommandValidation {

    private boolean valid = true;

    private List<FieldValidation> fields = new ArrayList<FieldValidation>();

    public void addField(FieldValidation field) {
        fields.add(field);
        // Validity is checked once, when a field is added; setFields and setValid replace the
        // state without rechecking it.
        valid = valid && field.isValid();
    }

    public String getFieldValue(String fieldName) {
        // Returns the value of the first field with that name, or an empty string if none matches.
        for(FieldValidation field: fields) {
            if(field.getName().equals(fieldName)) {
                return field.getValue();
            }
        }
        return "";
    }

    public boolean isValid() {
        return valid;
    }

    public List<FieldValidation> getFields() {
        return fields;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setFields(List<FieldValidation> fields) {
        this.fields = fields;
    }

    @Override
    public String toString() {
        return "CommandValidation [valid=" + valid + "\n, fields=" + fields + "]\n";
    }
}
