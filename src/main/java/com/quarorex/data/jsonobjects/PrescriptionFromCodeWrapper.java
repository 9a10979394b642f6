/*
 * Wraps a PrescriptionJson with a subscribed flag and turns it into local models: a Prescription,
 * a matching drug from the PL or EN repository, and a list of Dose objects. Every method reads the
 * prescription field, so it must be set before any call.
 */
package com.quarorex.data.jsonobjects;

import com.quarorex.data.database.ormlite.model.Dose;
import com.quarorex.data.database.ormlite.model.Drug_EN;
import com.quarorex.data.database.ormlite.model.Drug_PL;
import com.quarorex.data.database.ormlite.model.Prescription;
import com.quarorex.data.database.ormlite.repos.DrugENRepository;
import com.quarorex.data.database.ormlite.repos.DrugPLRepository;

import java.util.ArrayList;

public class PrescriptionFromCodeWrapper
{
    public PrescriptionJson prescription;
    public boolean subscribed;

    public PrescriptionFromCodeWrapper()
    {
    }

    public Prescription getPrescription()
    {
        // The start date comes from the earliest dose hour, so hours must be non-empty;
        // Collections.min throws on an empty list.
        Prescription p = new Prescription(prescription.getStartDateFromDoseHours(), prescription.interval,
                prescription.unit, prescription.days_duration);

        // Neither shared nor owned, which PrescriptionAdapter shows as the guest icon level 0.
        p.shared = false;
        p.isOwner = false;

        p.note = prescription.data;
        return p;
    }

    public Object getDrug(DrugPLRepository drugPlRepo, DrugENRepository drugEnRepo)
    {
        String drugName = this.prescription.drug;
        Drug_PL drugPl = drugPlRepo.findDrugByName(drugName);
        Drug_EN drugEn = drugEnRepo.findDrugByName(drugName);

        Object drug = null;

        // A PL match wins over an EN match; null means neither repository knows the name. Callers
        // get an Object and must check its class.
        if (drugPl == null && drugEn == null)
        {
            drug = null;
        }
        else
        {
            if (drugPl == null)
            {
                if (drugEn != null)
                {
                    drug = drugEn;
                }
                else
                {
                    drug = null;
                }
            }
            else
            {
                drug = drugPl;
            }
        }

        return drug;
    }

    public String getDrugName()
    {
        return this.prescription.drug;
    }

    public ArrayList<Dose> getDosesFromPrescriptionWrapper()
    {
        ArrayList<Dose> doses = new ArrayList<Dose>();
        Dose d;
        // hours and dosage are parallel lists; dosage needs at least as many entries as hours or
        // get(i) throws.
        for (int i = 0; i < this.prescription.hours.size(); i++)
        {
            d = new Dose(this.prescription.hours.get(i), this.prescription.dosage.get(i));
            doses.add(d);
        }

        return doses;
    }
}
