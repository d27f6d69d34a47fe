package lu.solronix.services.file;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts a plain file only when its name matches no exclude pattern and at least one include
 * pattern, so exclusion wins when both match. A null exclude list excludes nothing.
 */
class FileListFilter implements FileFilter {
	// regex expression to reject a file 
	private String[] listOfregexExcludePattern=null;
	// regex expression to select a file 
	private String[] listOfregexIncludePattern=null;
	
	
	public FileListFilter(String[] listOfregexExcludePattern,String[] listOfregexIncludePattern){
		this.listOfregexExcludePattern=listOfregexExcludePattern;
		this.listOfregexIncludePattern=listOfregexIncludePattern;
	}

	@Override
	public boolean accept(File file){
		boolean fileOK=false;
		
		// si c'est un répertoire, il ne faut pas le sélectionner
		if (file.isDirectory()){
		   return false;
		}
		
		// On isole le nom du fichier candidat pour vérifier qu'il match les regex patterns
		String filename=file.getName();
		 
		// On vérifie s'il match le regex contenu dans listOfregexExcludePattern
		// Si c'est le cas, il faut le supprimer de la liste des fichiers à traiter.
		if (listOfregexExcludePattern != null){
			for (int i=0;i<listOfregexExcludePattern.length;i++){
				if (filename.matches(listOfregexExcludePattern[i])){
					return false;
				}
			}
		}
		// On vérifie s'il match le regex contenu dans listOfregexIncludePattern
		// Si c'est le cas, il faut le retenir dans la liste des fichiers à traiter.
		if (listOfregexIncludePattern != null){
			// A null or empty include list accepts nothing; the loop stops at the first match.
			for (int i=0;i<listOfregexIncludePattern.length && !fileOK;i++){
				fileOK=filename.matches(listOfregexIncludePattern[i]);
			}
		}		 
		return fileOK;
	}
}
