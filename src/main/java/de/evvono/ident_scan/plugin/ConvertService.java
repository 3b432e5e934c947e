/*
 * Holds one process-wide converter configuration in a static field, starting at STANDARD, and
 * creates result converters from it.
 */
package de.evvono.ident_scan.plugin;

import de.evvono.ident_scan.plugin.Impl.DocScannerResultConverter;

public class ConvertService {

    private static EConvertServiceConfiguration convertConfiguration = EConvertServiceConfiguration.STANDARD;

    public static EConvertServiceConfiguration getConvertConfiguration() {
        return convertConfiguration;
    }

    public static void setConvertConfiguration(EConvertServiceConfiguration convertConfiguration) {
        ConvertService.convertConfiguration = convertConfiguration;
    }

    public static IConvertDocScannerResult createDocScannerResultConverter() {
        // The STANDARD case and the default case both build a DocScannerResultConverter, so every
        // configuration gives the same converter type. Each call returns a new instance.
        switch (convertConfiguration) {
            case STANDARD:
                return new DocScannerResultConverter();
            default:
                return new DocScannerResultConverter();
        }
    }
}
