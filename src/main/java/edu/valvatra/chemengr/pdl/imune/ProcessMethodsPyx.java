/*
 * Reads the command lines into a Project: the run name and folder, the mutation limit, and sample,
 * file and reprocessing command blocks turned into wrapper objects. It then drives identification
 * by running every NgsFile and ReprocessSample on work-stealing pools and waiting for all of them.
 * It writes a per-sample summary of identified sequences by length. It also builds the names of
 * each sample's identified-sequence files. The shared field basic is created in processing_setup,
 * so that method must run before identify_sequences.
 */
package edu.valvatra.chemengr.pdl.imune;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class ProcessMethodsPyx {
	
	private static final Logger logger = LogManager.getRootLogger();
	
	/**
	 * Null until processing_setup runs; every summary_update call goes through it.
	 */
	BasicPy basic;
	
	
	private static Map<String,String> get_run_name_and_folder(String[] useLines) {
		Map<String,String> results = new HashMap<>();
		
		String name = TextMethodsPy.get_run_name(useLines);	
		// For the run name "Run1" this gives "Results/Processing/Run1/" with the platform
		// separator. The trailing separator lets callers append file names directly.
		String folder = Paths.get("Results", "Processing", name).toString() + File.separator;
		
		results.put("name", name);
		results.put("folder", folder);
		
		return results;	
	}

	
	/**
	 * Expects the mutation count as the seventh space-separated word of the third command line. In
	 * "Combine sequences with no more than 2 mutations", parts[6] is "2". Any other form throws.
	 */
	private static int get_mutations_number(String[] useLines) {
	    String line = useLines[ 2 ].toLowerCase();
	    // Splitting on a single space means repeated spaces produce empty words that shift the
	    // index, so the count must sit at exactly this word position.
	    String[] parts = line.split(" ");
		return Integer.valueOf( parts[6] );
	}
	
	
	/**
	 * Groups the lines after the header into blocks. A line of exactly two words, such as "Sample
	 * declaration", starts a new block. Lines before the first declaration are dropped. Each block
	 * is stored under its classification and keyed by the second word of its first line, with
	 * original case kept. A later block with the same key replaces the earlier one. LinkedHashMap
	 * keeps declaration order, which later decides sample indices and file numbers.
	 */
	private static Map<String,LinkedHashMap<String,List<String>>> command_collection(String[] useLines) {
	      Map<String,LinkedHashMap<String, List<String>>> commands = new HashMap<>();
	      List<String> classifications = Arrays.asList("sample", "file", "reprocessing");
	      for ( String type : classifications ) {
	    	  LinkedHashMap<String,List<String>> categories = new LinkedHashMap<>();
	    	  commands.put( type, categories );
	      }
	      List<String> current = new ArrayList<>();
	      String classification = "None";
	      // The first three lines are header lines and are skipped here.
	      for ( int i=3; i < useLines.length; i++ ) {
	          String[] parts = useLines[i].toLowerCase().split(" ");
	          if ( parts.length == 2 && classifications.contains(parts[0]) && parts[1].equals("declaration") ) {
	              // Closes the previous block on reaching a new declaration; a declaration with no
	              // lines after it stores nothing.
	              if ( classifications.contains(classification) ) {
	                  if ( current.size() > 0 ) {
	                      // The first line of a block must have at least two space-separated
	                      // words, or indexing [1] throws.
	                      String name = current.get(0).split(" ")[1];
	                      commands.get(classification).put(name, current);
	                  }
	              }
	              current = new ArrayList<>();
	              classification = parts[0];
	          }
	          else if ( ! classification.equals( "None" ) ) {
	              current.add( useLines[i] );
	          }
	      }
	      // The last block has no following declaration to close it, so it is stored here.
	      if ( classifications.contains(classification) ) {
	    	  if(current.size()>0) {
	    		  String name = current.get(0).split(" ")[1];
	    		  commands.get(classification).put(name, current);
	          }
	      }
	      
	      return commands;
	  }

	
	/**
	 * Samples are indexed from 0 in declaration order. Each receives the sample built just before
	 * it, and the first receives null.
	 */
	private static List<PySample> make_PySamples(LinkedHashMap<String,List<String>> sampleCommands) {
		List<PySample> samples = new ArrayList<>();
		
		int i=0;
		for( String key : sampleCommands.keySet() ) {
			PySample previous = null;				   
			if ( samples.size() > 0 ) {
				previous = samples.get(samples.size() - 1); 
			}
			samples.add( new PySample( sampleCommands.get(key), i++, true, previous ) );
		}
		
		return samples;
	}
	
	
	private static List<PyNgsFile> make_PyNGS_Files(LinkedHashMap<String,List<String>> fileCommands, 
			String folder, List<PySample> pySamples) {

		List<PyNgsFile> files = new ArrayList<>();
		if ( fileCommands.isEmpty() ) {
			return files;
		} 
		int i = 0;
		for( String key : fileCommands.keySet() ) {   		 
			// NGS files are numbered from 1 in declaration order.
			files.add(new PyNgsFile( fileCommands.get(key), folder, i+1, pySamples));
			i++;
		}
		
		return files;
	}
	
	
	private static List<PyReprocessFile> make_PyReprocessFiles(LinkedHashMap<String,List<String>> reprocessingCommands, 
			List<PySample> pySamples) {

		List<PyReprocessFile> files = new ArrayList<>();
		if ( reprocessingCommands.isEmpty() ) {
			return files;
		} 
		int i = 0;				
		for( String key : reprocessingCommands.keySet() ) {  
			// The pre-increment numbers reprocessing files from 1 as well.
			files.add(new PyReprocessFile( reprocessingCommands.get(key), ++i, pySamples));
		}
		
		return files;
	}

	
	/**
	 * The mutation count and commands are parsed before any folder is made, so malformed command
	 * lines throw before anything is created on disk.
	 */
	Project processing_setup(String[] useLines, String commandFile) {
		/*
		 * This processing-specific setup method reads the command lines and 
		 * instantiates class instances that parallel the setup information 
		 * (sample and file commands).
		 */		
		Map<String,String> nameAndFolder = get_run_name_and_folder(useLines);
		String name = nameAndFolder.get("name");
		String folder = nameAndFolder.get("folder");
		logger.debug("Run name: {}; Processing folder: {}", name, folder);
		
		int mutations = get_mutations_number(useLines);	
		logger.debug("Max mutations: {}", mutations);
		
		Map<String,LinkedHashMap<String,List<String>>> commands = command_collection(useLines);
		// This is the number of classifications, always 3, not the number of command blocks.
		logger.debug("Number of commands: {}", commands.size());
		logger.debug("Commands: {}", commands);
			
		List<PySample> samples = make_PySamples(commands.get("sample"));
		
		List<PyNgsFile> processFiles = make_PyNGS_Files( commands.get("file"), folder, samples );
		List<PyReprocessFile> reprocessFiles = make_PyReprocessFiles( commands.get("reprocessing"), samples );
		
		// For "Run1" the summary goes to "Results/Processing/Run1/Run1_Calculations_Summary.txt".
		basic = new BasicPy( commandFile, folder + name + "_Calculations_Summary.txt" );
		basic.make_run_folder(folder, name);
		for( PySample sample : samples ) {
			sample.generate_folder();
		}         
		
		Project results = new Project( name, folder, mutations, samples, processFiles, reprocessFiles );
		return results;
	}
	
	
	/**
	 * Runs each file's NgsFile as its own task. NgsFile.run returns early when a summary already
	 * exists. When the file can't be read, it logs the error and leaves that file unfinished.
	 */
	private void NGS_sequence_identification(List<PyNgsFile> processFiles, int threadMax) {
		List<NgsFile> pointers = new ArrayList<>(); 
		for( PyNgsFile file : processFiles ) {
			pointers.add( file.pointer() );
		}
		
		ExecutorService executorService = Executors.newWorkStealingPool(threadMax);
		List<Future<Integer>> futuresList = new ArrayList<>();	
		for( NgsFile processFile : pointers ) {
			Future<Integer> f = executorService.submit(new Callable<Integer>() {
				public Integer call() {
					processFile.run();
					logger.debug("Completed file run on {}", processFile);
					return 0; 
				}
			});
			futuresList.add(f);
		}
		waitForThreadsToComplete( futuresList );
		executorService.shutdown();		
	}
	
	
	/**
	 * Flattens the samples of every reprocessing file into one list, so each sample runs as a
	 * separate task rather than one task per file.
	 */
	private void reprocess_sequence_identification(List<PyReprocessFile> reprocessFiles, int threadMax) {
		List<ReprocessSample> pointers = new ArrayList<>(); 
		for( PyReprocessFile pyFile : reprocessFiles ) {
			for( PyReprocessSample pyReprocessSample : pyFile.getSamples() ) {
				pointers.add( pyReprocessSample.pointer() );
			}
		}
		
		ExecutorService executorService = Executors.newWorkStealingPool(threadMax);
		List<Future<Integer>> futuresList = new ArrayList<>();	
		for ( ReprocessSample reprocessSample : pointers ) {
			Future<Integer> f = executorService.submit(new Callable<Integer>() {
				public Integer call() {
					reprocessSample.run();
					logger.debug("Completed file run on {}", reprocessSample);
					return 0; 
				}
			});
			futuresList.add(f);
		}
		waitForThreadsToComplete( futuresList );
		executorService.shutdown();
	}
	
	
	/**
	 * For each sample, adds up observations by length over every file sample that matches it in
	 * every NGS file, then writes "<path><name>_NGS_Summary.txt". For example, counts of 3 and 5
	 * at length 11 from two files give the line "Identified sequences of 11 bp: 8".
	 */
	void processing_summary(List<PySample> pySamples, List<PyNgsFile> pyNgsFiles) {
		for( PySample pySample : pySamples ) {				
			Sample sample = pySample.pointer();	
			String path = sample.getPath();
			String project = sample.getProject();
			String classification = sample.getClassification();
			String name = sample.getName();
			Map<Integer,Integer> counts = new HashMap<>();
			for( PyNgsFile pyNgsFile : pyNgsFiles ) {
				for( PyFileSample pyFileSample :  pyNgsFile.getPyFileSamples() ) {
					Sample candidate = pyFileSample.getSample();
					if( sample.match(candidate)) {
						FileSample fileSample = pyFileSample.pointer();
						for( int L = fileSample.getMinLength(); L <= fileSample.getMaxLength(); L++ ) {
							if( ! counts.containsKey(L) ) {
								counts.put(L, 0);
							}
							int count = fileSample.observations(L);
							counts.compute(L, (k,v) -> v == null ? count : v + count);
						}
					}
				}
			}
			// HashMap keys have no order, so the lengths are copied and sorted to list them
			// shortest first; the total is the sum over all lengths.
			List<Integer> ordered = new ArrayList<>();
			for( Integer length : counts.keySet() ) {
				ordered.add( length );
			}
			Collections.sort(ordered);
			int total = 0;
			String text = "";
			for( Integer length : ordered) {
				total = total + counts.get(length);
				text = text + "Identified sequences of " + length + " bp: " + counts.get(length) + "\n";
			}
			String words = 
				"Sample " + project + " " + classification + " " + name;
			words = words + "\n" + total + " total sequences identified\n" + text;
			String fileName = path + name + "_NGS_Summary.txt";
			BasicPy.writeToFile(fileName,words);
		}
	}
	
	
	/**
	 * Requires basic to be set. Each stage runs only if its list is non-empty, is bracketed by
	 * timestamped summary lines, and writes each file's summary only after all its tasks have been
	 * waited on.
	 */
	void identify_sequences(List<PyNgsFile> processFiles, List<PyReprocessFile> reprocessFiles, int threadMax) { 
		
		if ( ! processFiles.isEmpty() ) {
			basic.summary_update("Identifying sequences in NGS files started" + BasicPy.get_date_and_time());
			NGS_sequence_identification(processFiles, threadMax);
			basic.summary_update("Identifying sequences in NGS files ended" + BasicPy.get_date_and_time());
			for( PyNgsFile processFile : processFiles ) {
				processFile.summary_output(basic);
			}
		}
		
		if ( ! reprocessFiles.isEmpty() ) {
			basic.summary_update("Reprocessing IMUNE1.x sequence files started" + BasicPy.get_date_and_time());
			reprocess_sequence_identification(reprocessFiles, threadMax );
			basic.summary_update("Ended" + BasicPy.get_date_and_time(), "");
			for( PyReprocessFile reprocessFile : reprocessFiles ) { 
				reprocessFile.summary_output(basic);
			}
		}
	}


	/**
	 * Lists NGS-derived names first and reprocessing-derived names second, each in list order. The
	 * result is empty when nothing matches. For sample "S1" and reprocessing file number 2 the
	 * name is "<folder>S1_File_2_Identified_Sequences.txt".
	 */
	List<String> find_sequence_files(PySample pySample, List<PyNgsFile> processFiles, 
			List<PyReprocessFile> reprocessFiles) {
		List<String> files = new ArrayList<>();
		Sample sample = pySample.pointer();
		
		for( PyNgsFile processFile : processFiles ) {
			for( PyFileSample fileSample : processFile.getPyFileSamples() ) {
				Sample candidate = fileSample.getSample();
				if( sample.match(candidate)) {
					String name = pySample.getFolder() + pySample.getName() +
							"_" + fileSample.getFileLabel();
					name = name + "_Identified_Sequences.txt";
					files.add(name);
				}
			}
		}
		
		for( PyReprocessFile reprocessFile : reprocessFiles ) {
			for( PyReprocessSample reprocessSample : reprocessFile.getSamples() ) {
				Sample candidate = reprocessSample.getSample();
				if( sample.match(candidate)) {
					String name = pySample.getFolder() + pySample.getName() +
							"_File_" + reprocessFile.getNumber();
					name = name + "_Identified_Sequences.txt";
					files.add(name);
				}
			}
		}
		
		return files;
	}


	/**
	 * Waits on the futures in submission order and returns how many finished normally. A failed or
	 * interrupted wait is logged and skipped, not rethrown, so the caller keeps going.
	 */
	int waitForThreadsToComplete(List<Future<Integer>> futuresList) {
		int threadCount = 0;		
		for(Future<Integer> future : futuresList) {
			try {
				future.get();
				threadCount++;
			} catch( InterruptedException | ExecutionException e) {
				logger.error("Exception while waiting for a thread.");
				logger.catching(e);
			}
		}
			    
		return threadCount;
	}
}
