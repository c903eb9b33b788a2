/*
 * Console entry point that asks for one of three operations. It then either extracts each named
 * WAD into a folder of PNG files or builds a WAD from a folder. Command-line arguments are taken
 * as file or folder names only after the menu choice; with none, one name is read from the
 * console. The shared scanner reads whitespace-separated tokens, so a name typed at the prompt
 * cannot contain spaces.
 */
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Scanner;

public class Main {
	private static final Scanner scanner = new Scanner(System.in);

	private static void extractWad(String[] args) {
		String currentFile = "";
		if (args.length == 0) {
			System.out.print("Please enter the filename of the WAD you want to extract.\n\n>");
			args = new String[] { scanner.next() };
		}

		System.out.println();
		for(int i=0; i<args.length; i++) {
			String filename = args[i];

			File file = new File(filename);
			currentFile = file.getName();
			String absolutePath = file.getAbsolutePath();
			// The output folder sits next to the input and is named after it with ".files"
			// appended. mkdir creates only that last folder, and only when the input file exists.
			String filePath = absolutePath.substring(0, absolutePath.lastIndexOf(File.separator));
			String outputDir = filePath + File.separator + currentFile + ".files" + File.separator;

			if (file.exists()) {
				new File(outputDir).mkdir();
			}

			// try-with-resources closes the stream even on failure. FileNotFoundException is
			// caught before IOException because it is a subclass; the other order would not
			// compile.
			try (DataInputStream stream = new DataInputStream(new FileInputStream(file))) {
				System.out.print("Extracting " + currentFile + " [" + (i+1) + "/" + args.length + "]...");
				WadReader wadReader = new WadReader(stream);
				wadReader.readWad(outputDir);
				System.out.println("done!");
			} catch (FileNotFoundException e) {
				System.out.println("File not found: " + currentFile);
			} catch (IOException e) {
				System.out.println("Could not read from file: " + e.getMessage());
			}
		}
	}

	private static void createWad(String[] args) {
		String currentFolder = "";
		if (args.length == 0) {
			System.out.print("Please enter the name of directory that contains the PNG files\n\n>");
			currentFolder = scanner.next();
		} else {
			// Only the first argument is used as the folder; any further arguments are ignored.
			currentFolder = args[0];
		}

		WadWriter wadWriter = new WadWriter();
		wadWriter.init(currentFolder);
	}

	public static void main(String[] args) {
		String input = "";
		boolean validInput = false;

		while (!validInput) {
			System.out.println("The following operations are available:");
			System.out.println("1. Extract WAD to PNG files");
			System.out.println("2. Create WAD from PNG files");
			System.out.println("3. Exit");
			System.out.print("Enter a number: ");
			input = scanner.next();

			// Exiting closes the scanner, which also closes System.in; the other choices leave it
			// open for the prompts that follow.
			if(input.equals("3")) {
				scanner.close();
				return;
			} else if (input.equals("1") || input.equals("2")) {
				validInput = true;
			} else {
				System.out.println("\nInvalid operation!\n");
			}
		}

		if (input.equals("1")) {
			extractWad(args);
		} else if (input.equals("2")) {
			createWad(args);
		}
	}
}
