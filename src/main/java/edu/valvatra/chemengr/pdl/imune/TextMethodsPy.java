/*
 * Reads a command file into trimmed lines with no comment or blank lines, takes the run name from
 * those lines, and checks the command file and thread limit arguments.
 */
package edu.valvatra.chemengr.pdl.imune;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

class TextMethodsPy {
	
	static String[] get_command_file_lines(String command_file) 
	{// Function to return command file lines without comment lines or empty lines;
		// the latter are defined as lines with nothing but white space
		List<String> use_lines = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new FileReader(command_file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Only lines whose very first character is '#' are dropped, so an indented '#'
				// line is kept; on a read error the lines gathered so far are returned.
				if (!line.startsWith("#")) {
					if (line.replaceAll("\\s+", "").length() > 0) {
						use_lines.add(line.trim());
					}
				}
			}
		} catch (IOException e) {}
		return use_lines.stream().toArray(String[]::new);
	}
	
	static String get_run_name(String[] use_lines) 
	{
		// The run name is the second space-separated word of the second kept line.
		return use_lines[1].split(" ")[1];
	}
	
	/**
	 * Returns {command file, thread max}; a path that does not exist gives "None" and a limit that
	 * is not all digits gives "0".
	 */
	static String[] process_command_line_arguments(String[] command_file_and_thread_max) 
	{
		String command_file = "None";
		String thread_max = "0";
		if (command_file_and_thread_max.length > 0) {
			if (Files.exists(Paths.get(command_file_and_thread_max[0]))) {
				command_file = command_file_and_thread_max[0];
			}
		}
		if (command_file_and_thread_max.length > 1) {
			if (command_file_and_thread_max[1].matches("\\d+")) {
				thread_max = command_file_and_thread_max[1];
			}
		}
		String[] result = new String[2];
		result[0] = command_file;
		result[1] = thread_max;
		return result;
	}
	
}
