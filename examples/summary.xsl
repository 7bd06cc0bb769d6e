<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:param name="facility" select="'unknown'"/>
	<xsl:template match="/patient">
		<summary facility="{$facility}" appointments="{count(appointments/appointment)}">
			<xsl:value-of select="name"/>
		</summary>
	</xsl:template>
</xsl:stylesheet>
