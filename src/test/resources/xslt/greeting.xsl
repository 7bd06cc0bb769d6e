<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:ext="urn:test:ext" exclude-result-prefixes="ext">
	<xsl:param name="greeting" select="'Hello'"/>
	<xsl:template match="/">
		<greeting><xsl:value-of select="concat($greeting, ', ', ext:upper(/person/name))"/></greeting>
	</xsl:template>
</xsl:stylesheet>
