/*
 * Writes, for one sample, the sequences whose count in a chosen column of a space-separated table
 * is positive, and tallies how many sequences and observations were written. assign must be called
 * before run: it supplies the Sample, input location, label and column number, and zeroes the
 * tallies. unique_observations and total_observations report those tallies afterwards.
 */
package edu.valvatra.chemengr.pdl.imune;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//######################################################################//

class ReprocessSample {

    private static final Logger logger = LogManager.getRootLogger();
    
    //------------------------------------------------------------------//

    private Sample sample;

    private String fileName;
    private String folder;
    private String label;

    private int number;
    private int unique;
    private int total;

    //------------------------------------------------------------------//

    ReprocessSample() {
        this.sample = new Sample();
        this.fileName = "";
        this.folder = "";
        this.label = "";
    }

    //------------------------------------------------------------------//

    void assign(Sample sample, String fileName, String folder, String label, int number) {
        this.sample = sample;

        this.fileName = fileName;
        this.folder = folder;
        this.label = label;

        this.number = number;
        this.unique = 0;
        this.total = 0;
    }

    int run() {
        // Plain concatenation, so the folder must end with a path separator.
        String name = this.folder + this.fileName;
        String outputFile = this.sample.getFolder() + this.sample.getName() + "_" + this.label + "_Identified_Sequences.txt";
        try (
            BufferedReader in = new BufferedReader(new FileReader(name));
            BufferedWriter out = new BufferedWriter(new FileWriter(outputFile))
        ) {
            // The first line is a header and is skipped.
            String line = in.readLine();

            while ((line = in.readLine()) != null) {
                String[] splits = line.split(" ");
                String seq = splits[0];
                int obs = 0;

                // Each pass overwrites obs, so it ends as the value in column number. For the line
                // "ACD 3 0 5", number 2 gives 0 and the line is skipped, while number 3 gives 5. A
                // number of 0 leaves obs at 0, and a number beyond the columns throws
                // ArrayIndexOutOfBoundsException, which the catch below does not handle.
                for (int i = 1; i <= this.number; i++) {
                    obs = splits[i].equals("0") ? 0 : Integer.valueOf(splits[i]);
                }

                if (obs > 0) {
                    out.write(seq + " " + obs + "\n");
                    this.unique++;
                    this.total += obs;
                }
            }
        } catch (IOException e) {
            // I/O failures are only logged; run still returns 0 and the tallies keep what was
            // counted so far.
            logger.error("Trying read from {} and write to file {}.", name, outputFile);
            logger.catching(e);
        }
        return 0;
    }

    int unique_observations() {
        return this.unique;
    }

    int total_observations() {
        return this.total;
    }

}

//######################################################################//
